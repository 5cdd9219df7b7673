/*
 * Provides the HTML field editor for image values, with a small preview and a browse dialog for
 * picking an image file. write emits hidden "image" and "imageLocation" form values and a preview
 * tag scoped "pdfImage". When the op is writable it also emits an icon that invokes the Browse
 * command. Browse opens a BrowseDialog that lists files from a directory in a "picture" select. On
 * submit, Browse.handle writes JavaScript that updates the preview and the hidden "image" value,
 * and save builds the result from that value. The scoped names tie the generated HTML, the scripts
 * and the form values together.
 */
package com.tridium.smartTableHx.export;

import com.tridium.smartTableHx.BHxSmartTableView;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.gx.BImage;
import javax.baja.hx.BHxFieldEditor;
import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * BHxImageFE is the html editor for BImage
 * values.
 *
 */
public class BHxImageFE extends BHxFieldEditor
{
  // must be initialized before INSTANCE, whose constructor uses it
  public static final Lexicon lex = Lexicon.make(BHxImageFE.class);

  public Type getType() { return TYPE; }

  /**
   * Singleton instance.
   */
  public static final BHxImageFE INSTANCE = new BHxImageFE();

  /**
   * Stores the new command in the static browse field, so the last constructed editor's command is
   * the one write invokes. INSTANCE is created when the class loads, so that is normally the
   * singleton's.
   */
  protected BHxImageFE()
  {
    registerEvent(browse = new Browse(this));
  }

  /**
   * Return html preview of the image.
   */
  public String preview(HxOp op) throws Exception
  {
    // With no value the tag has no src, leaving an empty 16-pixel-high image.
    BImage value = (BImage)op.get();
    StringBuffer out = new StringBuffer();

    out.append("<img height='16'");
    if (value != null) out.append("src='").append(value.toString()).append("' ");
    out.append(" />");
    return out.toString();
  }


  /**
   * Return html editor.
   */
  public void write(HxOp op) throws Exception
  {

    op.addJavaScript("module://smartTableHx/rc/smartTable.js");
    op.addJavaScript("module://smartTableHx/rc/save.js");

    BImage value = (BImage) op.get();
    HtmlWriter out = op.getHtmlWriter();

    // String.valueOf turns a null value into the text "null", which writeContent maps to the
    // no-image choice.
    BHxSmartTableView.writeFormValue("image",String.valueOf(value),op);
    // A missing facet also becomes "null"; getImages then falls back to the default imageLocation.
    BHxSmartTableView.writeFormValue("imageLocation", "" + op.getFacets().get("imageLocation"), op);
    
    //write preview image
    out.w("<img");
    // Browse.handle's script looks up this element by the scoped "pdfImage" id.
    scope("pdfImage", out, op);
    if (value != null) out.w("src='").safe(value.toString()).w("' ");
    out.w("/>");
    out.w("&nbsp;&nbsp;");
    // Read-only ops get only the preview, with no way to open the dialog.
    if (op.canWrite())
    {
      out.w("<span style=' cursor: pointer; vertical-align: bottom;'>");
      out.w("<img src='").w(browseIcon.toString()).w("' ");
      out.w("onclick='").w(browse.getInvokeCode(op));
      out.w("' />");
      out.w("</span>");
    }

  }

  /**
   * Save value returned from form.
   */
  public BObject save(HxOp op) throws Exception
  {
    // Reads the value last set by hx.setFormValue in Browse.handle, or the one written by write if
    // nothing was picked.
    String image = op.getUnsafeFormValue("image");
    return BImage.make(image);
  }

  ///////////////////////////////////////////////////////////////////////
  // Browse
  ///////////////////////////////////////////////////////////////////////

  public class Browse extends javax.baja.hx.Command
  {
    public Browse(BHxView view)
    {
      super(view);
      dialog = new BrowseDialog(lex.getText("browse"), this);
    }

    public void handle(HxOp op) throws Exception
    {
      // The first call only opens the dialog; the submitted dialog calls again, and then the
      // script is generated.
      if (!dialog.isSubmit(op)) { dialog.open(op); return; }

      HtmlWriter out = op.getHtmlWriter();
      out.w("save.modified();");
      String picture = jsString(op.getUnsafeFormValue("picture"));
      out.w("if('").w(picture).w("'");
      // Picking the blank icon means no image, so the preview is hidden rather than removed.
      out.w(" == '").w(blank.toString()).w("')");
      out.w("document.getElementById('").w(op.scope("pdfImage"));
      out.w("').style.visibility='hidden' ; ");
      out.w("else ");
      out.w("document.getElementById('").w(op.scope("pdfImage"));
      out.w("').style.visibility='visible' ; ");
      
      out.w("document.getElementById('").w(op.scope("pdfImage")).w("').setAttribute(");
      out.w("'src','ord?").w(picture).w("');");
      
      // Updating the hidden "image" value is what makes the choice reach save.
      out.w("hx.setFormValue('").w(op.scope("image")).w("','");
      out.w(picture).w("');");
    }


    private BrowseDialog dialog;
  }

  class BrowseDialog extends Dialog
  {

    public BrowseDialog(String title, javax.baja.hx.Command handler)
    {
      super(title, handler);
    }
    
    /** 
     * Return the images found in the image location directory.
     */
    public BImage[] getImages(HxOp op)
    {
      List<BImage>images = new ArrayList<BImage>();
      String loc = op.getUnsafeFormValue("imageLocation");
      // Example: write posts "null" when the facet is absent, so the default file:^images is
      // listed.
      BOrd imageOrd = loc == null || loc.isEmpty() || loc.equals("null") ? imageLocation : BOrd.make(loc);
      try {
        BDirectory dir = (BDirectory)imageOrd.resolve().get();
        // list only the configured image folder (the imageLocation facet, else imageLocation) or a folder inside it
        BObject configured = op.getFacets().get("imageLocation");
        // Lists only when dir's normalized path lies inside the configured folder: with folder
        // /st/images, /st/images/icons passes but /st/other returns an empty array.
        BDirectory folder = (BDirectory)(configured == null ? imageLocation : BOrd.make(configured.toString())).resolve().get();
        if (!localPath(dir).startsWith(localPath(folder))) return new BImage[0];
        BIFile[] oldFiles = dir.listFiles();
        for (int i=0;i<oldFiles.length;i++)
        {
          // Every entry becomes an option, whatever its file type, built from the ord text plus
          // "/" and the file name.
          images.add(BImage.make(imageOrd + "/" + oldFiles[i].getFileName()));
        }
        return images.toArray(new BImage[images.size()]);
        
      }
      catch (UnresolvedException e)
      {
        // An unresolvable directory leaves the dialog with only the no-image option.
        return new BImage[0];
      }
    }

    protected void writeContent(HxOp op) throws Exception
    {
      HtmlWriter out = op.getHtmlWriter();
      String s = op.getUnsafeFormValue("image");
      String oldImage;
      // "null" comes from write when there is no value; mapping it to blank hides the preview and
      // selects the no-image option.
      if (s.equals("null"))oldImage = blank.toString();
      else oldImage = s;
      // 350 by 128 pixels, and the container adds 4 to each, giving 354 by 132.
      double maxWidth = 300 + 50;
      double maxHeight = 100 + 28;

      BImage[] images = getImages(op);

      out.w("<div style='width: ").w(maxWidth + 4).w("px; ");
      // IE gets a scrolling box instead of the max-height and max-width limits on the image.
      if (op.getUserAgent().isIE())out.w("overflow: scroll; ");
      out.w(" width: ").w(maxWidth + 4).w("px;");
      out.w(" height: ").w(maxHeight + 4).w("px;'>");

      //Preview
      out.w("<img style='");
      if (oldImage.equals(blank.toString())) out.w(" visibility: hidden; ");
      if (op.getUserAgent().isIE())
      {
        out.w("'");
      } else
      {
        out.w("max-height: ").w(maxHeight).w("px; ");
        out.w("max-width: ").w(maxWidth).w("px; '");
      }
      scope("preview", out, op);
      out.w("src='");
      out.safe(oldImage).w("' ");
      out.w("/>");
      out.w("</div><br/>");

      // The onchange script repeats the logic of Browse.handle for the dialog's own "preview"
      // element, using &quot; because it sits inside a single-quoted attribute.
      out.w("<select style='width: 300px' ");
      scope("picture", out, op).w(" size='5' ");
      out.w("onchange='");
      out.w("if(this.value == &quot;").w(blank.toString()).w("&quot;)");
      out.w("document.getElementById(&quot;").w(op.scope("preview"));
      out.w("&quot;).style.visibility=&quot;hidden&quot; ; ");
      out.w("else ");
      out.w("document.getElementById(&quot;").w(op.scope("preview"));
      out.w("&quot;).style.visibility=&quot;visible&quot; ; ");
      out.w("document.getElementById(&quot;").w(op.scope("preview"));
      out.w("&quot;).setAttribute(");
      out.w("&quot;src&quot;,&quot;ord?&quot; + this.value);");
      out.w("'>");

      for (int i = 0; i < images.length; ++i)
      {
        BImage image = images[i];
        out.w("<option value='").w(image.toString()).w("' ");
        if (oldImage.equals(image.toString())) out.w("selected");
        out.w(">");

        // Shows only the last path segment: "file:^images/logo.png" is listed as "logo.png".
        String[] split = TextUtil.split(image.toString(), '/');
        out.safe(split[split.length - 1]).w("</option>");
      }
      // The blank option always comes last, after all listed files.
      out.w("<option value='").w(blank.toString()).w("' ");
      if (oldImage.equals(blank.toString())) out.w("selected");
      out.w(">").w(lex.getText("noImage")).w("</option>");
      out.w("</select>");
    }
  }


  /**
   * Encode text for use inside a JavaScript string literal.
   */
  private static String jsString(String s)
  {
    // Null becomes the four-character text "null".
    if (s == null) return String.valueOf(s);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
        sb.append(c);
      else
        sb.append(String.format("\\u%04x", (int) c));
    }
    return sb.toString();
  }

  /**
   * The local path of a directory, with any ".." taken out.
   */
  private static Path localPath(BDirectory dir)
  {
    // Normalizing removes "." and ".." segments, so getImages compares resolved locations.
    // Path.startsWith matches whole name elements, so /images2 does not count as inside /images.
    return BFileSystem.INSTANCE.pathToLocalFile(dir.getFilePath()).toPath().toAbsolutePath().normalize();
  }

  /**
   * Writes the same scoped value as both name and id, and returns out so calls can be chained.
   */
  public HtmlWriter scope(String name, HtmlWriter out, HxOp op)
  {
    out.w(" name='").w(op.scope(name)).w("'");
    out.w(" id='").w(op.scope(name)).w("' ");
    return out;
  }

  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  public BOrd imageLocation = BOrd.make("file:^images");

  //the noImage option
  static BImage blank = BImage.make("module://icons/x16/blank.png");
  /**
   * Icon shown as the clickable browse button in write.
   */
  static BImage browseIcon = BImage.make("module://icons/x16/open.png");

  //Events
  private static Browse browse;

  public static final Type TYPE = Sys.loadType(BHxImageFE.class);
}
