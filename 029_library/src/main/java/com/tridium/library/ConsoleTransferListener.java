/*
 * Reports the repository session's file transfers to BLibraryService's logger. The start and
 * success of each transfer go out at fine level, with the byte count on success, while failed and
 * corrupted transfers go out as warnings with the event's exception.
 */
package com.tridium.library;

import org.eclipse.aether.transfer.AbstractTransferListener;
import org.eclipse.aether.transfer.TransferEvent;

/**
 * Logs the repository session's transfers (at fine level, as the repository works offline).
 */
public class ConsoleTransferListener
  extends AbstractTransferListener
{
  @Override
  public void transferInitiated(TransferEvent event)
  {
    // A PUT request is reported as an upload and anything else as a download. The repository URL
    // and resource name are joined without a separator.
    BLibraryService.logger.fine((event.getRequestType() == TransferEvent.RequestType.PUT ? "Uploading: " : "Downloading: ")
      + event.getResource().getRepositoryUrl() + event.getResource().getResourceName());
  }

  @Override
  public void transferSucceeded(TransferEvent event)
  {
    BLibraryService.logger.fine("Transferred: " + event.getResource().getResourceName() + " (" + event.getTransferredBytes() + " bytes)");
  }

  @Override
  public void transferFailed(TransferEvent event)
  {
    // Failures and corruption are raised to warning, unlike the fine-level start and success
    // messages.
    BLibraryService.logger.warning("Transfer failed: " + event.getResource().getResourceName() + ": " + event.getException());
  }

  @Override
  public void transferCorrupted(TransferEvent event)
  {
    BLibraryService.logger.warning("Transfer corrupted: " + event.getResource().getResourceName() + ": " + event.getException());
  }
}
