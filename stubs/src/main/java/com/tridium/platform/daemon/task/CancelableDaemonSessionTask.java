// Stand-in for the host framework: a long daemon session task with a title, a message and a cancel.
package com.tridium.platform.daemon.task;

import javax.baja.platform.ICancelHint;
import javax.baja.util.Lexicon;

public class CancelableDaemonSessionTask extends DaemonSessionTask implements ICancelHint
{
  public CancelableDaemonSessionTask(Lexicon lex, String titleKey, String messageKey) { this(lex, titleKey, messageKey, null); }

  public CancelableDaemonSessionTask(Lexicon lex, String titleKey, String messageKey, ICancelHint cancel)
  {
    this.title = lex.getText(titleKey);
    this.message = lex.getText(messageKey);
    this.cancel = cancel;
  }

  public String getTitle() { return title; }
  public String getMessage() { return message; }
  public void setMessage(String m) { message = m; }
  public void setCancelLabel(String l) { cancelLabel = l; }
  public String getCancelLabel() { return cancelLabel; }
  public void setIsCancelEnabled(boolean b) { cancelEnabled = b; }
  public void cancel() { canceled = true; }
  public boolean isCanceled() { return canceled || (cancel != null && cancel.isCanceled()); }

  private final String title;
  private String message, cancelLabel;
  private boolean cancelEnabled, canceled;
  private final ICancelHint cancel;
}
