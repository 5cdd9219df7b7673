/*
 * Serves library artifact files for download over GET and takes artifact uploads over multipart
 * POST, picking the action by matching the request path through RestUtil. GET takes a group id and
 * file name from the path, finds the file in the library repository folder through
 * findArtifactFile, and streams it as an attachment. POST gathers the multipart fields and hands
 * the file stream and its coordinates to BLibraryService. Both handlers log every failure, then
 * wrap and rethrow it unless it is already a ServletException or IOException.
 */
package com.tridium.library.servlets;

import com.tridium.library.BLibraryService;
import com.tridium.web.RestUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.web.BWebService;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * The servlet to support download and upload of artifacts.
 */
public final class LibraryManagerServlet extends HttpServlet
{
    private static final long serialVersionUID = -2138063157143569942L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
      resp.setHeader("transfer-encoding", "chunked");

      resp.setContentType("application/octet-stream");

      Context cx = (Context)req.getAttribute("niagara.context");
      RestUtil util = new RestUtil(req, resp);

      try
      {
        if (util.matches(downloadPattern))
        {
          util.respondNoCache();
          // The two values are read from RestUtil by index and unescaped from SlotPath form before
          // they are used as a folder path and a file name.
          String groupId = SlotPath.unescape(util.get(1));
          String fileName = SlotPath.unescape(util.get(2));
          File file = findArtifactFile(groupId, fileName);
          if (file == null)
          {
            // Missing files, null values and names containing ".." all end here as a 404 rather
            // than as an exception.
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
          }
          // keep the file name from breaking out of the quoted header value
          if (fileName != null)
          {
            // For example, a"b.jar becomes a_b.jar.
            fileName = fileName.replaceAll("[\"\\r\\n]", "_");
          }

          resp.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
          // The header is set before the copy because headers cannot change once the body starts
          // going out.
          Files.copy(file.toPath(), resp.getOutputStream());
        }
        else
        {
          resp.sendError(HttpServletResponse.SC_NOT_FOUND); // 404
        }
      }
      catch (Exception e)
      {
        log.log(Level.SEVERE, "ServletException", e);
        // ServletException and IOException are only logged here, not rethrown, so the container
        // sees a normal return for them.
        if (!(e instanceof ServletException) && !(e instanceof IOException))
        {
          throw new ServletException(e.getMessage(), e);
        }
      }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
      try
      {
        Context cx = (Context)req.getAttribute("niagara.context");
        RestUtil util = new RestUtil(req, resp);

        // reject plain HTTP when the web service requires HTTPS
        if (req.getScheme().equals("http"))
        {
          BWebService webService = (BWebService) Sys.getService(BWebService.TYPE);

          if (webService.getRequireHttpsForPasswords())
          {
            throw new Exception("HTTPS connection required for setting passwords.");
          }
        }

        Writer writer = null;

        try
        {
          if (util.matches(restorePattern))
          {
            InputStream inputStream = null;
            String fileName = null;
            String groupId = "";
            String artifactId = "";
            String version = "";

            util.respondNoCache();

            // Parts are taken in the order received, and a later part with the same name
            // overwrites the earlier value. A coordinate field that never arrives stays an empty
            // string.
            for (Part part : req.getParts())
            {
              String name = part.getName();
              if (name.equals("file"))
              {
                fileName = part.getSubmittedFileName();
                inputStream = part.getInputStream();
              }

              if (name.equals("groupID"))
              {
                InputStream stream = part.getInputStream();

                // Lines are joined with "\n", so a value such as "org.example\r\n" arrives as
                // "org.example".
                groupId = streamToString(stream);
              }
              else if (name.equals("artifactID"))
              {
                InputStream stream = part.getInputStream();

                artifactId = streamToString(stream);
              }
              else if (name.equals("version"))
              {
                InputStream stream = part.getInputStream();

                version = streamToString(stream);
              }
            }

            BLibraryService libraryService = BLibraryService.getService();
            // With no "file" part the service is not called and the reply is 400. Otherwise any
            // non-null result from the service also gives 400, and success sends no body.
            if (inputStream == null || libraryService.setNewArtifactFromServlet(inputStream, fileName, groupId, artifactId, version) != null)
              resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
          }
        }
        finally
        {
          if (writer != null)
          {
            writer.close();
          }
        }
      }
      catch (Exception e)
      {
        log.log(Level.SEVERE, "ServletException", e);
        if (!(e instanceof ServletException) && !(e instanceof IOException))
        {
          throw new ServletException(e.getMessage(), e);
        }
      }
    }

  /** The file of that name in a version folder of an artifact of the group, or null. */
  private static File findArtifactFile(String groupId, String fileName)
  {
    BIFile home = BLibraryService.getService().getLibraryHome(); // null until the first artifact made the repository folder
    // A null repository home, a null argument or any ".." makes the lookup return null.
    if (home == null || groupId == null || fileName == null || groupId.contains("..") || fileName.contains("..")) return null;
    File repo = BFileSystem.INSTANCE.pathToLocalFile(home.getFilePath());
    // Dots in the group become folders, so "org.example.tools" is searched as
    // repo/org/example/tools. Each child there counts as an artifact folder, and each of its
    // children counts as a version folder.
    File[] artifacts = new File(repo, groupId.replace('.', '/')).listFiles();
    // listFiles returns null for a missing folder, so an empty array is used instead. The first
    // version folder, in listing order, that holds a regular file of that name wins.
    for (File a : artifacts == null ? new File[0] : artifacts)
    {
      File[] versions = a.listFiles();
      for (File v : versions == null ? new File[0] : versions)
        if (new File(v, fileName).isFile()) return new File(v, fileName);
    }
    return null;
  }

  public static String streamToString(InputStream input) throws IOException {
    // Bytes are decoded with the platform default charset, and closing the reader also closes the
    // given stream.
    try (BufferedReader buffer = new BufferedReader(new InputStreamReader(input))) {
      return buffer.lines().collect(Collectors.joining("\n"));
    }
  }

  /**
   * Download paths need at least one character after "/download/", while the restore path has to
   * match exactly.
   */
  private static final Pattern downloadPattern = Pattern.compile("/download/.+");
  private static final Pattern restorePattern = Pattern.compile("/restore");

  private static final Logger log = Logger.getLogger("library");
}
