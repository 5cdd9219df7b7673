package com.tridium.nd;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.jetty.TestStation;
import com.tridium.nd.file.BNiagaraFileImport;
import com.tridium.obix.driver.history.BObixHistoryImport;
import javax.baja.driver.util.BDescriptor;
import org.junit.jupiter.api.Test;

/** The file import's execute, run from the shell; the action object is shared with the history imports. */
class FileImportActionTest
{
  @Test
  void executeIsInvokedFromTheShell() throws Exception
  {
    NdStation.get();
    assertSame(BDescriptor.execute, new BObixHistoryImport().getAction("execute"));
    assertEquals("ok", TestStation.shell("invoke " + NdStation.NET + "/remote/files/import execute"));
    BNiagaraFileImport imp = (BNiagaraFileImport)NdStation.c(NdStation.NET + "/remote/files/import");
    NdStation.waitFor(() -> !imp.get("lastAttempt").isNull());
  }
}
