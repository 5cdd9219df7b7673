/*
 * Copies the class files of a jar into a new jar as stubs that keep only their public and
 * protected surface. main reads each .class entry into a ClassFile, condense strips it in place,
 * and the result is written under the same entry name; entries with other names are not copied.
 * Only InnerClasses attributes stay on the class, and kept fields keep only ConstantValue. Kept
 * methods keep only Exceptions and a Code body that just returns zero, null or nothing.
 */
package com.tridium.devkit.disassemble.util;

import com.tridium.devkit.disassemble.ClassFile;
import com.tridium.devkit.disassemble.Member;
import com.tridium.devkit.disassemble.MemberArray;
import com.tridium.devkit.disassemble.attrib.Attribute;
import com.tridium.devkit.disassemble.attrib.AttributeArray;
import com.tridium.devkit.disassemble.attrib.Code;
import com.tridium.devkit.disassemble.attrib.CodeBuffer;
import com.tridium.devkit.disassemble.attrib.ConstantValue;
import com.tridium.devkit.disassemble.attrib.Exceptions;
import com.tridium.devkit.disassemble.attrib.InnerClasses;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import javax.baja.nre.util.IFilter;

/**
 * NewJarStub
 */
public class NewJarStub
{
 
  private static void condense(final ClassFile cls)
  {
    // The class attribute array is rebuilt from the filter result, so every class-level attribute
    // except InnerClasses is dropped.
    cls.attribs = new AttributeArray(
      (Attribute[])cls.attribs.filter(new IFilter(){
        public boolean accept(Object obj) { return obj instanceof InnerClasses; }
      }).trim());
    cls.fields  = condenseFields(cls.fields);
    cls.methods = condenseMethods(cls.methods);
  }
   
  private static MemberArray condenseFields(MemberArray before)
  {
    MemberArray after = new MemberArray();
    for (int i=0; i<before.size(); i++)
    {
      Member field = before.getMember(i);
      // keep public (0x0001) and protected (0x0004) fields only
      if ((field.accessFlags & 0x0001) == 0x0001 || (field.accessFlags & 0x0004) == 0x0004)
      {
        // The same Member is reused, with its attributes replaced so only ConstantValue survives.
        field.attribs = new AttributeArray(
          (Attribute[])field.attribs.filter(new IFilter(){
            public boolean accept(Object obj) { return obj instanceof ConstantValue; }
          }).trim());
        after.add(field);
      }
    }
    return after;
  }
   
  private static MemberArray condenseMethods(MemberArray before)
  {
    MemberArray after = new MemberArray();
    for (int i=0; i<before.size(); i++)
    {
      Member method = before.getMember(i);
      // keep public (0x0001) and protected (0x0004) methods only
      if ((method.accessFlags & 0x0001) == 0x0001 || (method.accessFlags & 0x0004) == 0x0004)
      {
        // Only Exceptions and Code are carried over; every other method attribute is dropped.
        AttributeArray newAttr = new AttributeArray();
        for (int j=0; j<method.attribs.size(); j++)
        {
          Attribute attr = method.attribs.getAttribute(j);
          if (attr instanceof Exceptions)
          {
            newAttr.add(attr);
          }
          else if (attr instanceof Code)
          {
            // native (0x0100) and abstract (0x0400) methods get no code
            if ((method.accessFlags & 0x0100) == 0x0100 || (method.accessFlags & 0x0400) == 0x0400) continue;
              // The Code attribute is rewritten in place and then kept, so the original object
              // carries the stub body.
              stubCode(method.descriptor.val, (Code)attr);
            newAttr.add(attr);
          }
        }
        method.attribs = newAttr;
        after.add(method);
      }
    }
    return after;
  }
   
  /**
   * Builds a body of one or two instructions picked by the return part of the descriptor, which
   * must start with '(' or an IllegalStateException is thrown. For "(Ljava/lang/String;)J", start
   * is 0, end is 19 and the return is "J", so the body is lconst_0, lreturn with maxStack 2.
   * Returns not matched below, such as "[I", fall to aconst_null, areturn.
   */
  private static void stubCode(String desc, Code code)
  {
    // The old bytecode and the nested attributes of Code are discarded before the new body is
    // written.
    code.attribs = new AttributeArray();
    code.buffer = new CodeBuffer();
    code.maxLocals = 1;
   
    int start          = desc.indexOf('(');
    int end            = desc.indexOf(')');
    if (start != 0) throw new IllegalStateException();
    String argsDesc   = desc.substring(start+1, end);
    String returnDesc = desc.substring(end+1);
       
    if (    returnDesc.equals("Z") ||
      returnDesc.equals("I") ||
      returnDesc.equals("S") ||
      returnDesc.equals("C") ||
      returnDesc.equals("B"))
    {
      // The five listed types all return through ireturn, so one stack slot is enough.
      code.maxStack = 1;
      code.buffer.write(3);              // iconst_0: push 0
      code.buffer.write(172);            // ireturn
    }
    else if (returnDesc.equals("J"))
    {
      // A long takes two stack slots, hence maxStack 2; the same holds for double below.
      code.maxStack = 2;
      code.buffer.write(9);              // lconst_0: push 0L
      code.buffer.write(173);            // lreturn
    }
    else if (returnDesc.equals("F"))
    {
      code.maxStack = 1;
      code.buffer.write(11);             // fconst_0: push 0f
      code.buffer.write(174);            // freturn
    }
    else if (returnDesc.equals("D"))
    {
      code.maxStack = 2;
      code.buffer.write(14);             // dconst_0: push 0.0d
      code.buffer.write(175);            // dreturn
    }
    else if (returnDesc.equals("V"))
    {
      code.maxStack = 0;
      code.buffer.write(177);            // return
    }
    else
    {
      code.maxStack = 1;
      code.buffer.write(1);              // aconst_null: push null
      code.buffer.write(176);            // areturn
    }
  }
   
  public static void main(String[] args) throws IOException
  {
    // A wrong argument count prints usage and exits with status 0.
    if (args.length != 2)
    {
      System.out.println("");
      System.out.println("usage:");
      System.out.println("  NewJarStub <inputFile> <outputFile>");
      System.exit(0);
    }
    String inFile  = args[0];
    String outFile = args[1];
 
    JarInputStream  jin  = new JarInputStream(new FileInputStream(inFile));
    JarOutputStream jout = new JarOutputStream(new FileOutputStream(outFile));
    for (JarEntry je = jin.getNextJarEntry(); je != null; je = jin.getNextJarEntry())
    {
      if (je.getName().endsWith(".class"))
      {
        System.out.println(je.getName());
        jout.putNextEntry(new JarEntry(je.getName()));
        // A fresh buffered stream per entry works because the JarInputStream reports end of data
        // at the end of the current entry, so no buffered bytes spill into the next one.
        DataInputStream in = new DataInputStream(new BufferedInputStream(jin));
        ClassFile clsFile = ClassFile.read(in);
        condense(clsFile);
        DataOutputStream out = new DataOutputStream(jout);
        clsFile.write(out);
      }
    }
    jin.close();
    jout.close();
  }
 
}
