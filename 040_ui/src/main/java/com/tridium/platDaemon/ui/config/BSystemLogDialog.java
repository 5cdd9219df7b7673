/*
 * A frame that fetches three system logs from a platform daemon session and shows each one in its
 * own tab, with Close and Refresh buttons. The constructor builds the panes and restores the saved
 * window bounds from user options, or else sizes the window to 90% of the screen and centers it.
 * It then runs the refresh command once. Refresh picks log names from the host OS name and reads
 * each log through refreshLog. Closing, from the button or the window, stops the panes, saves the
 * current bounds to the same options entry that loadBounds reads, and then closes the frame.
 */
package com.tridium.platDaemon.ui.config;

import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.message.GetSystemLogMessage;
import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.platform.ui.util.BTextOutputPane;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;

import javax.baja.gx.BImage;
import javax.baja.gx.IRectGeom;
import javax.baja.gx.RectGeom;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BFrame;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BWindowEvent;
import javax.baja.ui.options.BOptions;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BTabbedPane;
import javax.baja.util.BFolder;
import javax.baja.util.Lexicon;

/**
 * BSystemLogDialog provides a means for viewing the
 * system log on the platform daemon
 */
public class BSystemLogDialog extends BFrame
{
//region Type
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  /** Deserialization constructor **/
  public BSystemLogDialog() { throw new UnsupportedOperationException(); }
  
  /**
   * Returns the type of this dialog.
   */
  public Type getType() { return TYPE; }
  
  /**
   * Type model for this component
   */
  public static final Type TYPE = Sys.loadType(BSystemLogDialog.class);
//endregion Type
  
//region Construction
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////
  
  /**
   *  Constructor
   *  
   *  @param    owner          Owner widget.
   *  @param    daemonSession  The daemon session whose system logs are shown.
   */
  public BSystemLogDialog(BWidget owner, BDaemonSession daemonSession)
    throws ConnectException, AuthenticationException
  {
    // The title text takes the session's remote address as its only argument.
    super(lex.getText("SystemLogDialog.title", new Object[] { daemonSession.getRemoteAddressString() }));

    this.daemonSession = daemonSession;
    sloginfoOutputPane = new BTextOutputPane();
    log1OutputPane = new BTextOutputPane();
    log2OutputPane = new BTextOutputPane();

    BTabbedPane logPanes;
    BButtonPane buttonPane;
    BRefreshCommand refreshCommand;

    setIconImage(BImage.make(lex.getText("SystemLogDialog.icon")));

    buttonPane = new BButtonPane();    
    buttonPane.add(new BCloseCommand());
    buttonPane.add(refreshCommand = new BRefreshCommand());

    logPanes = new BTabbedPane();
    logPanes.addPane(new BLabel(lex.get("SystemLogDialog.currentLogs")), sloginfoOutputPane);
    logPanes.addPane(new BLabel(lex.get("SystemLogDialog.log1")), log1OutputPane);
    logPanes.addPane(new BLabel(lex.get("SystemLogDialog.log2")), log2OutputPane);

    // put 'em all together...
    setContent(new BEdgePane(null, new BBorderPane(buttonPane, 0.0f, 10.0f, 10.0f, 10.0f),
      null, null, new BBorderPane(logPanes, 10.0f, 10.0f, 10.0f, 10.0f)));
    
    // Bounds are applied before the first log fetch, and any failure of that fetch is ignored so
    // the dialog still opens, leaving empty any pane whose text was not yet set.
    loadBounds();
    try
    {
      refreshCommand.doInvoke();
    }
    catch (Exception e) { }
  }
  
  /**
   * Reads the "bounds" child that close saves, expecting int properties x, y, width and height.
   * Options are keyed by this type's string. Any failure is printed and leaves the frame's default
   * bounds in place.
   */
  private void loadBounds()
  { 
    try
    {
      BOptions options = BOptions.load(getType().toString(),BOptions.TYPE);
      BComponent bounds = (BComponent )options.get("bounds");
      if (bounds == null)
      {
        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
        // For example, a 1920x1080 screen gives a preferred size of 1728x972.
        setPreferredSize((int)(0.9 * ss.getWidth()), (int)(0.9 * ss.getHeight()));
        setBoundsCenteredOnScreen();
      }
      else
        setScreenBounds(bounds.getInt(bounds.getProperty("x")),bounds.getInt(bounds.getProperty("y")),bounds.getInt(bounds.getProperty("width")),bounds.getInt(bounds.getProperty("height")));
    }
    catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * Centers on a rectangle covering the whole primary screen from the origin.
   */
  public void setBoundsCenteredOnScreen()
  {
    Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
    setBoundsCenteredOn(new RectGeom(0,0,sd.width,sd.height));
  }
//endregion Construction
  
//region Operations
////////////////////////////////////////////////////////////////
// Operations
////////////////////////////////////////////////////////////////
  public void setBoundsCenteredOn(RectGeom screenRect)
  {
    // The preferred size must be computed first so the getters below reflect the current content;
    // fixed padding is then added to width and height.
    computePreferredSize();
    double w = getPreferredWidth() + 8;
    double h = getPreferredHeight() + 19 + 8;
    // For example, on a 1920-wide screen with w = 1736, x = (1920 - 1736) / 2 = 92.
    double x = screenRect.x + (screenRect.width - w)/2;
    double y = screenRect.y + (screenRect.height - h)/2;
  
    Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
    double sw = ss.width;
    double sh = ss.height;
  
    // Right and bottom overflow is shifted back first, then negative coordinates are clamped to
    // zero, so a window larger than the screen is pinned at the origin and spills off the right or
    // bottom.
    if (x + w > sw) x = sw - w;
    if (y + h > sh) y = sh - h;
    if (x < 0) x = 0;
    if (y < 0) y = 0;
    setScreenBounds(x,y,w,h);
  }
  
  @Override
  public void close()
  {
    try
    {
      // The panes are stopped before the bounds are saved, so a failed save still leaves them
      // stopped.
      sloginfoOutputPane.stop();
      log2OutputPane.stop();
      log1OutputPane.stop();

      BOptions options = BOptions.load(getType().toString(), BOptions.TYPE);
      BFolder bounds = new BFolder();
      IRectGeom sb = getScreenBounds();
      bounds.add("x", BInteger.make((int)sb.x()));
      bounds.add("y", BInteger.make((int)sb.y()));
      bounds.add("width", BInteger.make((int)sb.width()));
      bounds.add("height", BInteger.make((int)sb.height()));
      // add is used only when no entry exists; otherwise set replaces the existing folder.
      if (options.get("bounds") == null)
      {
        options.add("bounds", bounds);
      }
      else
      {
        options.set("bounds", bounds);
      }
      options.save();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Runs even when saving fails, so the frame always closes.
      super.close();
    }

  }

  /**
   * Overridden windowClosing handler
   */
  public void windowClosing(BWindowEvent event)
  {
    close();
  }
//endregion Operations

//region Implementation class
////////////////////////////////////////////////////////////////
// Implementation class
////////////////////////////////////////////////////////////////
  private String refreshLog(String log)
  {
    // Returns the log text with blank or whitespace-only lines dropped, each kept line ending in
    // "\n". On any error it returns only an error message instead of the log text.
    StringBuilder logContents = new StringBuilder();

    // The stream comes from the daemon session for a message naming the log, and
    // try-with-resources closes the reader on both success and error.
    try (
      BufferedReader reader = new BufferedReader(new InputStreamReader(daemonSession.getInputStream(new GetSystemLogMessage(log))));
    ) {
      String line;
      while ((line = reader.readLine()) != null)
      {
        if (line.trim().length() > 0)
        {
          logContents.append(line).append("\n");
        }
      }
    }
    catch (Exception e)
    {
      // Discards any partial content read before the failure, so the pane shows only the error.
      logContents = new StringBuilder();
      logContents.append("Error reading log contents: ").append(e);
    }

    return logContents.toString();
  }

  /**
   * Close button command; its label is looked up under the key given here in this type's module.
   */
  private class BCloseCommand extends Command
  {
    public BCloseCommand()
    {
      super(BSystemLogDialog.this, TYPE.getModule(),"SystemLogDialog.command.close");
    }
    
    public CommandArtifact doInvoke()
      throws Exception
    {
      BSystemLogDialog.this.close();
      return null;
    }
  }
  
  private class BRefreshCommand extends Command
  {
    public BRefreshCommand()
    {
      super(BSystemLogDialog.this, TYPE.getModule(),"SystemLogDialog.command.refresh");
    }
    
    public CommandArtifact doInvoke()
      throws Exception
    {
      // The log names depend on the OS name prefix: one set is used when it matches, and the other
      // set in every other case. The second and third logs in each set add a "!" suffix to the
      // base name.
      if (daemonSession.getHostProperties().getOsName().startsWith("tridium-qnx7"))
      {
        // Each refreshLog call reads its whole stream before returning, so the three panes fill
        // one after another.
        sloginfoOutputPane.setText(refreshLog("viewlog"));
        log1OutputPane.setText(refreshLog("viewlog!log1"));
        log2OutputPane.setText(refreshLog("viewlog!log2"));
      }
      else
      {
        sloginfoOutputPane.setText(refreshLog("sloginfo"));
        log1OutputPane.setText(refreshLog("sloginfo!/var/slog/log1"));
        log2OutputPane.setText(refreshLog("sloginfo!/var/slog/log2"));
      }

      // Moves each caret to the end of its text, so each pane shows the last lines of its log.
      sloginfoOutputPane.getEditor().moveCaretPosition(sloginfoOutputPane.getEditor().getModel().getEndPosition());
      log1OutputPane.getEditor().moveCaretPosition(log1OutputPane.getEditor().getModel().getEndPosition());
      log2OutputPane.getEditor().moveCaretPosition(log2OutputPane.getEditor().getModel().getEndPosition());

      sloginfoOutputPane.repaint();
      log1OutputPane.repaint();
      log2OutputPane.repaint();

      return null;
    }
  }
  
  /**
   * Built from TYPE, so this must stay after TYPE's declaration, because static fields initialize
   * in source order and TYPE would still be null.
   */
  private static final Lexicon lex = TYPE.getModule().getLexicon();  
  private final BTextOutputPane sloginfoOutputPane;
  private final BTextOutputPane log1OutputPane;
  private final BTextOutputPane log2OutputPane;
  private final BDaemonSession daemonSession;
//endregion Implementation class
}
