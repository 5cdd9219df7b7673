// Stand-in for the host framework: draws the track and thumbs of sliders.
package com.tridium.ui.theme;

import javax.baja.gx.BColor;
import javax.baja.gx.Graphics;
import javax.baja.gx.RectGeom;
import javax.baja.ui.BWidget;

public class SliderTheme
{
  public void paintTrack(Graphics g, BWidget slider, RectGeom track) { g.setBrush(BColor.gray.toBrush()); g.fillRect(track.x, track.y, track.width, track.height); }
  public void paintThumb(Graphics g, BWidget slider, RectGeom thumb) { g.setBrush(BColor.black.toBrush()); g.fillRect(thumb.x, thumb.y, thumb.width, thumb.height); }
}
