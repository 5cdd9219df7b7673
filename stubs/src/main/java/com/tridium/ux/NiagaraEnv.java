// Stand-in for the host framework: the environment a browser page's scripts start with, written as a script.
package com.tridium.ux;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.io.HtmlWriter;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;

import com.google.gson.Gson;

public class NiagaraEnv
{
  public enum EnvType { HX, WB, WEB }

  public NiagaraEnv(EnvType type) { props.put("type", type.name()); }

  public NiagaraEnv withProfile(Type profile) { props.put("profile", String.valueOf(profile)); return this; }
  public NiagaraEnv withWebOp(WebOp op) { props.put("lang", op.getLanguage()); if (op.getUser() != null) props.put("user", op.getUser().getUsername()); return this; }
  public NiagaraEnv withCustomProperty(String name, Object value) { props.put(name, value); return this; }

  public void toJavaScript(HtmlWriter out) { out.w("window.niagara = window.niagara || {}; window.niagara.env = ").w(new Gson().toJson(props)).w(";"); }

  private final Map<String, Object> props = new LinkedHashMap<>();
}
