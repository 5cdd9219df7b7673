/*
 * Checks that an export's download link needs a login. The shell fires the table view's export
 * with the dialog submitted and the file name rows, and the link is taken from the answer's href.
 */
package com.tridium.smartTableHx;

import static org.junit.jupiter.api.Assertions.*;
import static com.tridium.jetty.TestStation.shell;

import com.tridium.jetty.TestStation;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The smart table's export, made from the shell of the project's station, downloaded from its web server at the dialog's link. */
class ExportDownloadTest
{
  @Test
  void exportLinkDownloadsTheCsvOnceLoggedIn() throws Exception
  {
    TestStation.get();
    shell("view /Web");
    Matcher link = Pattern.compile("href='(/ord\\?export:[^']+)'").matcher(shell("fire BHxSmartTableView.0 dialogSubmit=true fields.fileName.value=rows"));
    assertTrue(link.find());
    TestStation.Client c = new TestStation.Client();
    // An anonymous fetch is redirected. After login, the same link serves the CSV as an attachment
    // named rows.csv, starting with the header row.
    assertEquals(302, c.get(link.group(1)).statusCode());
    c.login("/ord", "admin", "admin-demo");
    HttpResponse<String> got = c.get(link.group(1));
    assertEquals(200, got.statusCode());
    assertEquals("attachment; filename=\"rows.csv\"", got.headers().firstValue("Content-Disposition").orElse(""));
    assertTrue(got.body().startsWith("Name,Type,Value\nwb,web:MountedServlet,"), got.body());
  }
}
