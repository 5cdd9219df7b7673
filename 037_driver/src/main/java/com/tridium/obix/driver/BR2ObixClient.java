package com.tridium.obix.driver;

import com.tridium.obix.driver.alarm.BR2AlarmDeviceExt;
import com.tridium.obix.driver.point.BR2PointDeviceExt;
import com.tridium.obix.driver.schedule.BR2ScheduleDeviceExt;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.obix.driver.BObixClient;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import obix.Obj;
import obix.Uri;

/*
 * Obix client that uses the R2 alarm, point and schedule device extensions.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "alarms",
    type = "BR2AlarmDeviceExt",
    defaultValue = "new BR2AlarmDeviceExt()",
    override = true
  ),
  @NiagaraProperty(
    name = "points",
    type = "BR2PointDeviceExt",
    defaultValue = "new BR2PointDeviceExt()",
    override = true
  ),
  @NiagaraProperty(
    name = "schedules",
    type = "BR2ScheduleDeviceExt",
    defaultValue = "new BR2ScheduleDeviceExt()",
    override = true
  )
})

public class BR2ObixClient extends BObixClient {

      // These override the base client's slots, so this client carries the R2 extensions instead.
      public static final Property alarms = newProperty(0, new BR2AlarmDeviceExt(), null);

      public static final Property points = newProperty(0, new BR2PointDeviceExt(), null);


      public static final Property schedules = newProperty(0, new BR2ScheduleDeviceExt(), null);

    public Type getType() { return TYPE; }


      public static final Type TYPE = Sys.loadType(BR2ObixClient.class);


      @Override
      public String toString(Context c) { return "R2ObixClient:" + this.getName(); }

      /*-
       * Take a uri and a subobject and massage the path.
       */
      protected Uri getFullRelativeUri(Obj obj, Uri uri) {

          // A null obj or a missing href leaves nothing to prepend, so uri is returned as given.
          if (obj == null) return uri;
          Uri href = obj.getHref();
          // The prefix is joined by plain string concatenation, with no separator added. Example:
          // href "/obix/a/" and uri "b/c" give "/obix/a/b/c". Href "/obix/a" would give
          // "/obix/ab/c".
          if (href == null) return uri;

          // no uri, nothing to resolve
          if ( uri == null ) return uri;

          // absolute obix: uris are used as they are
          String u = uri.get();
          // Uris with the obix: scheme are already absolute. Prefixing them with the href would
          // corrupt them.
          if (u.startsWith("obix:")) return uri;

          // If the value of the Uri begins with the href of the Obj, then just use relative uri
          if ( u.startsWith( href.get() ) ) return uri;

          // Since the Uri doesn't begin with the href of the containing Obj,
          // we need to prepend the href of the Obj.
          return new Uri(href.get() + u);
      }
}
