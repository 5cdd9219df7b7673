// Stand-in for the host framework: constants of the template engine.
package com.tridium.template;

public interface TemplateConst
{
  /** Where the templates (and deploy worksheets) a station deploys are cached. */
  String TEMPLATE_CACHE = "file:^templateCache";
}
