package com.tridium.workbench.colorchooser;

import java.util.ArrayList;
import java.util.List;

/**
 * ColorModel is the colour being chosen, as hue, saturation and brightness (each 0 to 1);
 * its agents are told of each change.
 */
public class ColorModel
{
  public interface Agent
  {
    void colorChanged();
  }

  public void addAgent(Agent agent) { agents.add(agent); }

  public float getHue() { return hue; }
  public float getSat() { return sat; }
  public float getBri() { return bri; }

  public void set(float hue, float sat, float bri)
  {
    this.hue = hue;
    this.sat = sat;
    this.bri = bri;
    for (Agent a : agents) a.colorChanged();
  }

  private final List<Agent> agents = new ArrayList<>();
  private float hue, sat = 1, bri = 1;
}
