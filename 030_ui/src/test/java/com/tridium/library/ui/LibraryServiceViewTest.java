/*
 * Drives the library service view through the test station's shell and checks the text each
 * command returns. Each test calls TestStation.get() before its first shell command, opens the
 * view again with "view /WbLibraryService", types into numbered fields and then runs a named
 * command.
 */
package com.tridium.library.ui;

import static org.junit.jupiter.api.Assertions.*;
import static com.tridium.jetty.TestStation.shell;

import com.tridium.jetty.TestStation;

import org.junit.jupiter.api.Test;

/** The insert view of the Workbench library service as the shell of the project's station drives it. */
class LibraryServiceViewTest
{
  @Test
  void listVersionsStaysOnWhenTheGroupIsTypedAgain() throws Exception
  {
    TestStation.get();
    // Fields 1, 2, 5 and 7 are filled first, so retyping field 1 at the next step changes a group
    // the view already holds with the other fields set.
    for (String l : new String[] { "view /WbLibraryService", "type 1 .acme", "type 2 pump", "type 5 name", "type 7 .*" }) shell(l);
    String typed = shell("type 1 com.acme");
    assertTrue(typed.contains("textField: com.acme"), typed);
    // Passes only if listing versions after the group was typed again prints no "error:" text.
    String out = shell("command \"List Versions\"");
    assertFalse(out.contains("error:"), out);
  }

  @Test
  void insertAndPathTypingWithoutAFileAskForOne() throws Exception
  {
    TestStation.get();
    for (String l : new String[] { "view /WbLibraryService", "type 1 com.acme", "type 2 pump" }) shell(l);
    String out = shell("command \"Insert Artifact\"");
    assertTrue(out.contains("text: Select a file first"), out);
    // With no file chosen, typing "l" into field 0 must give the same prompt as Insert Artifact.
    out = shell("type 0 l");
    assertTrue(out.contains("text: Select a file first"), out);
  }
}
