// Stand-in for the host framework: a px view whose document can be loaded (again) on demand.
package com.tridium.agent;

import javax.baja.sys.BAbsTime;

public interface BILoadablePxView
{
  boolean isPxViewModified(BAbsTime lastModifiedTime);
  void reloadPxView();
  boolean isPxViewLoading();
}
