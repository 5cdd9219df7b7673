package com.tridium.devkit.ui.lexicon;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BLexiconTool is the developer tool for lexicon modules. It keeps
 * the state of its views (the lexicon module migrator) while the
 * user works elsewhere.
 */
public class BLexiconTool
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLexiconTool.class);

  String migrateModuleDestination;
  String migrateModuleVersion;
  File migrateModuleSourceFolder;
  Set<File> selectedFiles = new LinkedHashSet<>();
}
