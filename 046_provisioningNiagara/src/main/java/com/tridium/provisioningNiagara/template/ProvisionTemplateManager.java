package com.tridium.provisioningNiagara.template;

import com.tridium.template.file.TemplateManager;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIDirectory;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;

/**
 * Finds the templates that provisioning deploys: those copied to the station's template cache.
 */
public class ProvisionTemplateManager
  extends TemplateManager
{
  @Override
  protected BIDirectory getTemplateDirectory()
  {
    try
    {
      BIFile dir = BFileSystem.INSTANCE.findFile(new FilePath("^templateCache"));
      return dir instanceof BIDirectory ? (BIDirectory)dir : null;
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
