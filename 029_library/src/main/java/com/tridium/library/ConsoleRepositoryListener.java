/*
 * Reports the repository session's events to BLibraryService's logger. Installs, resolutions and
 * missing descriptors go out at fine level, and an invalid descriptor goes out as a warning that
 * includes its exception.
 */
package com.tridium.library;

import org.eclipse.aether.AbstractRepositoryListener;
import org.eclipse.aether.RepositoryEvent;

/**
 * Logs the repository session's installs, resolutions and invalid descriptors.
 */
public class ConsoleRepositoryListener
  extends AbstractRepositoryListener
{
  @Override
  public void artifactInstalled(RepositoryEvent event)
  {
    BLibraryService.logger.fine("Installed " + event.getArtifact() + " to " + event.getFile());
  }

  @Override
  public void artifactResolved(RepositoryEvent event)
  {
    BLibraryService.logger.fine("Resolved " + event.getArtifact() + " from " + event.getRepository());
  }

  @Override
  public void metadataInstalled(RepositoryEvent event)
  {
    BLibraryService.logger.fine("Installed " + event.getMetadata() + " to " + event.getFile());
  }

  @Override
  public void artifactDescriptorInvalid(RepositoryEvent event)
  {
    // Only the invalid-descriptor case is raised to warning and carries the event's exception
    // text.
    BLibraryService.logger.warning("Invalid artifact descriptor for " + event.getArtifact() + ": " + event.getException());
  }

  @Override
  public void artifactDescriptorMissing(RepositoryEvent event)
  {
    BLibraryService.logger.fine("Missing artifact descriptor for " + event.getArtifact());
  }
}
