// Stand-in for the host framework: a lexicon of a module in one language.
package javax.baja.registry;

import javax.baja.nre.platform.RuntimeProfile;

public final class LexiconInfo
{
  public LexiconInfo(String module, String language) { this.module = module; this.language = language; }

  public String getLanguage() { return language; }
  public String getContainerModuleName() { return module; }
  public RuntimeProfile getContainerRuntimeProfile() { return RuntimeProfile.rt; }

  private final String module;
  private final String language;
}
