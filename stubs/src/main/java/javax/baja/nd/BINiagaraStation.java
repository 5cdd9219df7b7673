// Stand-in for the host framework: a station known by its name.
package javax.baja.nd;

public interface BINiagaraStation
{
  String getStationName();
}
