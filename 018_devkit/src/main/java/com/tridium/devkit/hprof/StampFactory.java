package com.tridium.devkit.hprof;

import com.tridium.asm.Assembler;
import com.tridium.asm.Buffer;
import com.tridium.asm.Code;
import com.tridium.asm.MethodInfo;
import com.tridium.asm.OpCodes;

/**
 * StampFactory is used to generate java.lang.Object
 * clone instances for various classes.
 *
 */
public class StampFactory extends ClassLoader implements OpCodes
{
  /**
   * Define a stub class for the specified class name.
   * The class directly extends java.lang.Object.
   *
   * @param  name Fully qualified name for class.
   * @return The stub class.
   */
  public Class<?> findClass(String name) throws ClassNotFoundException
  {
    // Class loaders may not define classes in java.* packages, so those names go to the parent.
    // The prefix test matches only names in java.* packages.
    if(name.startsWith("java.")) return super.findClass(name);

    //
    // Build a stub class (public, super)
    //
    Assembler asm = new Assembler(name, "java/lang/Object", 33, new String[0]);
    genConstructor(asm);

    //
    // Now that the stub class is built, serialize it and
    // define it in this class loader.
    //
    Buffer buf = asm.compile();
    // A null protection domain makes the JVM use its default domain.
    return defineClass(name, buf.bytes, 0, buf.count, null);
  }

  /**
   * Generate the constructor for the stamp class.
   *
   * @param asm The assembler for the stamp class.
   */
  private void genConstructor(Assembler asm)
  {
    //  0:aload_0
    //  1:invokespecial    <Method java.lang.Object()>
    //  4:return

    int init = asm.cp.utf("<init>");
    Code code = new Code(asm);
    // aload_0 pushes this for the superclass constructor call.
    code.add(42);
    code.add(183, code.cp.method(asm.superClass, init, "()V"));
    // The constructor must end in return, or class verification fails.
    code.add(177);
    asm.addMethod(new MethodInfo(asm, init, "()V", 1, code));
  }
}
