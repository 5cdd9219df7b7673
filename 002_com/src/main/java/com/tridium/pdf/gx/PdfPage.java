/*
 * Represents one page of the PDF being built. It holds the page's content stream and the names of
 * the fonts and XObjects it refers to. toPdf writes the page dictionary with its MediaBox and
 * resource references, closes the object, and then writes the content stream and any XObject
 * streams the page owns.
 */
package com.tridium.pdf.gx;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PdfPage
    extends PdfObject
{

    public PdfPage(PdfDocument parent, int oid, int generationNum)
    {
        super(parent, oid, generationNum);
    }

    public PdfStream getContentStream()
    {
        return content;
    }

    public void addXObject(String name, PdfStream stream)
    {
        // Besides recording the name, the stream is kept so that toPdf writes it right after this
        // page.
        xObjectsRef.put(name, new Integer(stream.getObjectId()));
        xObjects.add(stream);
    }

    public void addXObject(String name, int objectId)
    {
        // Only the reference is recorded here, so the page never writes this stream itself.
        xObjectsRef.put(name, new Integer(objectId));
    }

    public void addFont(String name, int objectId)
    {
        fontRef.put(name, new Integer(objectId));
    }

    public void toPdf()
        throws IOException
    {
        PdfDocument doc = getParent();
        // The offset is recorded before the object header is written, so it points at the start of
        // this object.
        doc.markOffset(getObjectId());
        doc.writeln(getObjectId() + " " + getGenerationNum() + " obj");
        
        // dictionary
        doc.write("<< /Type /Page /Parent " + doc.getPageTreeId() + " 0 R");
        // The parent's page size becomes the box; for example, a width of 612 and height of 792
        // produce "[0 0 612 792]".
        doc.write(" /MediaBox [0 0 " + doc.getPageSize().width + " " + doc.getPageSize().height + "]");
        doc.write(" /Contents " + content.getObjectId() + " 0 R");
            
        //  resources
        doc.write(" /Resources << /ProcSet [/PDF /Text /ImageC]");
        
        // fonts
        if (!fontRef.isEmpty())
        {
            doc.write(" /Font <<");
            // Hashtable key order is unspecified, so font entries may come out in any order, which
            // a PDF dictionary permits.
            Enumeration e = fontRef.keys();
            while (e.hasMoreElements())
            {
                String name = (String)e.nextElement();
                doc.write(" /" + name + " " + fontRef.get(name) + " 0 R");
            }
            doc.write(" >>");
        }

        // x objects
        if (!xObjectsRef.isEmpty())
        {
            doc.write(" /XObject <<");
            Enumeration e = xObjectsRef.keys();
            while (e.hasMoreElements())
            {
                String name = (String)e.nextElement();
                doc.write(" /" + name + " " + xObjectsRef.get(name) + " 0 R");
            }
            doc.write(" >>");
        }
        
        // This closes both the Resources dictionary and the page dictionary.
        doc.writeln(" >> >>");
            
        // end the object
        doc.writeln("endobj");
        
        // content stream
        content.toPdf();
        
        // x object streams owned by this page are written after it
        Enumeration e = xObjects.elements();
        while (e.hasMoreElements())
        {
            PdfStream stream = (PdfStream)e.nextElement();
            stream.toPdf();
        }
    }
    
    /**
     * This is created when the page is built, after the superclass constructor has run, so each
     * page gets its own content stream from the parent document.
     */
    private PdfStream content = getParent().createStream();
    private Vector xObjects = new Vector();
    private Hashtable xObjectsRef = new Hashtable();
    private Hashtable fontRef = new Hashtable();
}
