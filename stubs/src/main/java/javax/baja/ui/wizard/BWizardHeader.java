// Stand-in for the host framework: the header of a wizard or dialog: an icon, a title and a description.
package javax.baja.ui.wizard;

import javax.baja.ui.BWidget;

public class BWizardHeader extends BWidget
{
  public BWizardHeader(Object icon, String title, String description)
  {
    this.title = title;
    this.description = description;
  }

  public String getTitle() { return title; }
  public String getDescription() { return description; }
  protected String describe() { return title + ": " + description; }

  private final String title;
  private final String description;
}
