// Stand-in for the host framework: the node of a module's palette (a space outside any station).
package com.tridium.sys.module;

import javax.baja.sys.BComponent;

public class BModulePaletteNode extends BComponent
{
}
