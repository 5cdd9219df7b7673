/*
 * Checks the JSON pretty printer and the formatted JSON tokenizer on small inputs.
 */
package com.norderio.jsonToolkit.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class JsonToolkitTest
{
  @Test
  void indentPrettyPrintsAndGivesNullForJsonNull()
  {
    assertEquals("{\n  \"a\": [\n    1,\n    2\n  ]\n}", JsonWbStringUtil.indent("{\"a\":[1,2]}"));
    assertNull(JsonWbStringUtil.indent("null"));
  }

  @Test
  void parserSplitsKeysBracketsNewlinesAndText()
  {
    String text = "{\n  \"k\": \"v:x\",\n  \"n\": [1]\n}";
    // Each token prints as kind:text; the colon inside "v:x" stays in its string token, and the
    // trailing comma stays with that value.
    assertEquals("[8:{, 3:\\n, 1:  , 6:\"k\", 0::, 1: , 0:\"v:x\",, 3:\\n, 1:  , 6:\"n\", 0::, 1: , 8:[, 0:1, 8:], 3:\\n, 8:}]",
      Arrays.toString(new FormattedJsonParser().parse(text)));
  }
}
