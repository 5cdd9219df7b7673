/*
 * Checks that PupException takes its lexicon from the aapup module, that this module is registered
 * with the system, and that the cause passed in is kept.
 */
package com.tridium.aapup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;

class PupExceptionTest
{
  @Test
  void exceptionFindsTheAapupLexicon()
  {
    assertEquals("aapup", PupException.lex.getModuleName());
    assertTrue(Arrays.asList(Sys.getRegistry().getModuleNames()).contains("aapup"));
    Exception cause = new IllegalStateException("x");
    assertEquals(cause, new PupException("failed", cause).getCause());
  }
}
