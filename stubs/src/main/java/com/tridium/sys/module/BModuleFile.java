// Stand-in for the host framework: a module jar file (the file type of the extension "jar").
package com.tridium.sys.module;

import javax.baja.file.BDataFile;

public class BModuleFile
  extends BDataFile
{
}
