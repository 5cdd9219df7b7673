/*
 * Defines a fixed set of condition codes as a Niagara frozen enum and translates each one to the
 * coarser platform BWeatherState. The @NiagaraEnum range, the int constants and the static
 * instances agree one to one by value: tag "lightRain" has ordinal 11, LIGHT_RAIN is 11, and the
 * lightRain instance is built from 11. The make overloads find instances through the range reached
 * from the unknown instance. weatherState() then folds the 49 codes onto fewer platform states, so
 * callers that need the finer distinction must keep the BTWCWeatherState itself.
 */
package com.tridium.theweathercompany;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.weather.BWeatherState;

/**
 * BTWCWeatherState represents the states of the weather conditions produced by TWC.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(value = "unknown", ordinal = -1),
    @Range(value = "tornado", ordinal = 0),
    @Range(value = "tropicalStorm", ordinal = 1),
    @Range(value = "hurricane", ordinal = 2),
    @Range(value = "strongStorms", ordinal = 3),
    @Range(value = "thunderAndHail", ordinal = 4),
    @Range(value = "rainToSnowShowers", ordinal = 5),
    @Range(value = "rainSleet", ordinal = 6),
    @Range(value = "wintryMixSnowSleet", ordinal = 7),
    @Range(value = "freezingDrizzle", ordinal = 8),
    @Range(value = "drizzle", ordinal = 9),
    @Range(value = "freezingRain", ordinal = 10),
    @Range(value = "lightRain", ordinal = 11),
    @Range(value = "rain", ordinal = 12),
    @Range(value = "scatteredFlurries", ordinal = 13),
    @Range(value = "lightSnow", ordinal = 14),
    @Range(value = "blowingDriftingSnow", ordinal = 15),
    @Range(value = "snow", ordinal = 16),
    @Range(value = "hail", ordinal = 17),
    @Range(value = "sleet", ordinal = 18),
    @Range(value = "blowingDustSandstorm", ordinal = 19),
    @Range(value = "foggy", ordinal = 20),
    @Range(value = "hazeWindy", ordinal = 21),
    @Range(value = "smokeWindy", ordinal = 22),
    @Range(value = "breezy", ordinal = 23),
    @Range(value = "blowingSprayWindy", ordinal = 24),
    @Range(value = "frigidIceCrystals", ordinal = 25),
    @Range(value = "cloudy", ordinal = 26),
    @Range(value = "mostlyCloudyNight", ordinal = 27),
    @Range(value = "mostlyCloudyDay", ordinal = 28),
    @Range(value = "partlyCloudyNight", ordinal = 29),
    @Range(value = "partlyCloudyDay", ordinal = 30),
    @Range(value = "clear", ordinal = 31),
    @Range(value = "sunny", ordinal = 32),
    @Range(value = "fairMostlyClear", ordinal = 33),
    @Range(value = "fairMostlySunny", ordinal = 34),
    @Range(value = "mixedRainAndHail", ordinal = 35),
    @Range(value = "hot", ordinal = 36),
    @Range(value = "isolatedThunderstorms", ordinal = 37),
    @Range(value = "thunderstorms", ordinal = 38),
    @Range(value = "scatteredShowersDay", ordinal = 39),
    @Range(value = "heavyRain", ordinal = 40),
    @Range(value = "scatteredSnowShowersDay", ordinal = 41),
    @Range(value = "heavySnow", ordinal = 42),
    @Range(value = "blizzard", ordinal = 43),
    @Range(value = "notAvailable", ordinal = 44),
    @Range(value = "scatteredShowersNight", ordinal = 45),
    @Range(value = "scatteredSnowShowersNight", ordinal = 46),
    @Range(value = "scatteredThunderstorms", ordinal = 47)
  }
)
public final class BTWCWeatherState 
  extends BFrozenEnum
{
  
  // UNKNOWN is the only negative ordinal and lies outside the 0 to 47 run of codes; it is also the
  // value behind DEFAULT.
  public static final int UNKNOWN                  = -1;
  // Ordinals 0 through 47 run without gaps, and each equals the ordinal given for the same tag in
  // the annotation range above.
  public static final int TORNADO                  = 0;
  public static final int TROPICAL_STORM           = 1;
  public static final int HURRICANE                = 2;
  public static final int STRONG_STORMS            = 3;
  public static final int THUNDER_AND_HAIL         = 4;
  public static final int RAIN_TO_SNOW_SHOWERS     = 5;
  public static final int RAIN_SLEET               = 6;
  public static final int WINTRY_MIX_SNOW_SLEET    = 7;
  public static final int FREEZING_DRIZZLE         = 8;
  public static final int DRIZZLE                  = 9;
  public static final int FREEZING_RAIN            = 10;
  public static final int LIGHT_RAIN               = 11;
  public static final int RAIN                     = 12;
  public static final int SCATTERED_FLURRIES       = 13;
  public static final int LIGHT_SNOW               = 14;
  public static final int BLOWING_DRIFTING_SNOW    = 15;
  public static final int SNOW                     = 16;
  public static final int HAIL                     = 17;
  public static final int SLEET                    = 18;
  public static final int BLOWING_DUST_SANDSTORM   = 19;
  public static final int FOGGY                    = 20;
  public static final int HAZE_WINDY               = 21;
  public static final int SMOKE_WINDY              = 22;
  public static final int BREEZY                   = 23;
  public static final int BLOWING_SPRAY_WINDY      = 24;
  public static final int FRIGID_ICE_CRYSTALS      = 25;
  public static final int CLOUDY                   = 26;
  public static final int MOSTLY_CLOUDY_NIGHT      = 27;
  public static final int MOSTLY_CLOUDY_DAY        = 28;
  public static final int PARTLY_CLOUDY_NIGHT      = 29;
  public static final int PARTLY_CLOUDY_DAY        = 30;
  public static final int CLEAR                    = 31;
  public static final int SUNNY                    = 32;
  public static final int FAIR_MOSTLY_CLEAR        = 33;
  public static final int FAIR_MOSTLY_SUNNY        = 34;
  public static final int MIXED_RAIN_AND_HAIL      = 35;
  public static final int HOT                      = 36;
  public static final int ISOLATED_THUNDERSTORMS   = 37;
  public static final int THUNDERSTORMS            = 38;
  public static final int SCATTERED_SHOWERS_DAY    = 39;
  public static final int HEAVY_RAIN               = 40;
  public static final int SCATTERED_SNOW_SHOWERS_DAY = 41;
  public static final int HEAVY_SNOW               = 42;
  public static final int BLIZZARD                 = 43;
  public static final int NOT_AVAILABLE            = 44;
  public static final int SCATTERED_SHOWERS_NIGHT  = 45;
  public static final int SCATTERED_SNOW_SHOWERS_NIGHT = 46;
  public static final int SCATTERED_THUNDERSTORMS  = 47;
  
  // unknown is initialized first; make(int), make(String) and DEFAULT all reach the enum through
  // it.
  public static final BTWCWeatherState unknown                   = new BTWCWeatherState(UNKNOWN);
  // Each remaining instance wraps its matching int constant and is the value returned by make for
  // that ordinal or tag.
  public static final BTWCWeatherState tornado                   = new BTWCWeatherState(TORNADO);
  public static final BTWCWeatherState tropicalStorm             = new BTWCWeatherState(TROPICAL_STORM);
  public static final BTWCWeatherState hurricane                 = new BTWCWeatherState(HURRICANE);
  public static final BTWCWeatherState strongStorms              = new BTWCWeatherState(STRONG_STORMS);
  public static final BTWCWeatherState thunderAndHail            = new BTWCWeatherState(THUNDER_AND_HAIL);
  public static final BTWCWeatherState rainToSnowShowers         = new BTWCWeatherState(RAIN_TO_SNOW_SHOWERS);
  public static final BTWCWeatherState rainSleet                 = new BTWCWeatherState(RAIN_SLEET);
  public static final BTWCWeatherState wintryMixSnowSleet        = new BTWCWeatherState(WINTRY_MIX_SNOW_SLEET);
  public static final BTWCWeatherState freezingDrizzle           = new BTWCWeatherState(FREEZING_DRIZZLE);
  public static final BTWCWeatherState drizzle                   = new BTWCWeatherState(DRIZZLE);
  public static final BTWCWeatherState freezingRain              = new BTWCWeatherState(FREEZING_RAIN);
  public static final BTWCWeatherState lightRain                 = new BTWCWeatherState(LIGHT_RAIN);
  public static final BTWCWeatherState rain                      = new BTWCWeatherState(RAIN);
  public static final BTWCWeatherState scatteredFlurries         = new BTWCWeatherState(SCATTERED_FLURRIES);
  public static final BTWCWeatherState lightSnow                 = new BTWCWeatherState(LIGHT_SNOW);
  public static final BTWCWeatherState blowingDriftingSnow       = new BTWCWeatherState(BLOWING_DRIFTING_SNOW);
  public static final BTWCWeatherState snow                      = new BTWCWeatherState(SNOW);
  public static final BTWCWeatherState hail                      = new BTWCWeatherState(HAIL);
  public static final BTWCWeatherState sleet                     = new BTWCWeatherState(SLEET);
  public static final BTWCWeatherState blowingDustSandstorm      = new BTWCWeatherState(BLOWING_DUST_SANDSTORM);
  public static final BTWCWeatherState foggy                     = new BTWCWeatherState(FOGGY);
  public static final BTWCWeatherState hazeWindy                 = new BTWCWeatherState(HAZE_WINDY);
  public static final BTWCWeatherState smokeWindy                = new BTWCWeatherState(SMOKE_WINDY);
  public static final BTWCWeatherState breezy                    = new BTWCWeatherState(BREEZY);
  public static final BTWCWeatherState blowingSprayWindy         = new BTWCWeatherState(BLOWING_SPRAY_WINDY);
  public static final BTWCWeatherState frigidIceCrystals         = new BTWCWeatherState(FRIGID_ICE_CRYSTALS);
  public static final BTWCWeatherState cloudy                    = new BTWCWeatherState(CLOUDY);
  public static final BTWCWeatherState mostlyCloudyNight         = new BTWCWeatherState(MOSTLY_CLOUDY_NIGHT);
  public static final BTWCWeatherState mostlyCloudyDay           = new BTWCWeatherState(MOSTLY_CLOUDY_DAY);
  public static final BTWCWeatherState partlyCloudyNight         = new BTWCWeatherState(PARTLY_CLOUDY_NIGHT);
  public static final BTWCWeatherState partlyCloudyDay           = new BTWCWeatherState(PARTLY_CLOUDY_DAY);
  public static final BTWCWeatherState clear                     = new BTWCWeatherState(CLEAR);
  public static final BTWCWeatherState sunny                     = new BTWCWeatherState(SUNNY);
  public static final BTWCWeatherState fairMostlyClear           = new BTWCWeatherState(FAIR_MOSTLY_CLEAR);
  public static final BTWCWeatherState fairMostlySunny           = new BTWCWeatherState(FAIR_MOSTLY_SUNNY);
  public static final BTWCWeatherState mixedRainAndHail          = new BTWCWeatherState(MIXED_RAIN_AND_HAIL);
  public static final BTWCWeatherState hot                       = new BTWCWeatherState(HOT);
  public static final BTWCWeatherState isolatedThunderstorms     = new BTWCWeatherState(ISOLATED_THUNDERSTORMS);
  public static final BTWCWeatherState thunderstorms             = new BTWCWeatherState(THUNDERSTORMS);
  public static final BTWCWeatherState scatteredShowersDay       = new BTWCWeatherState(SCATTERED_SHOWERS_DAY);
  public static final BTWCWeatherState heavyRain                 = new BTWCWeatherState(HEAVY_RAIN);
  public static final BTWCWeatherState scatteredSnowShowersDay   = new BTWCWeatherState(SCATTERED_SNOW_SHOWERS_DAY);
  public static final BTWCWeatherState heavySnow                 = new BTWCWeatherState(HEAVY_SNOW);
  public static final BTWCWeatherState blizzard                  = new BTWCWeatherState(BLIZZARD);
  public static final BTWCWeatherState notAvailable              = new BTWCWeatherState(NOT_AVAILABLE);
  public static final BTWCWeatherState scatteredShowersNight     = new BTWCWeatherState(SCATTERED_SHOWERS_NIGHT);
  public static final BTWCWeatherState scatteredSnowShowersNight = new BTWCWeatherState(SCATTERED_SNOW_SHOWERS_NIGHT);
  public static final BTWCWeatherState scatteredThunderstorms    = new BTWCWeatherState(SCATTERED_THUNDERSTORMS);

  // Looks the ordinal up in the range obtained from unknown and casts the result; for example
  // make(12) returns rain and make(-1) returns unknown.
  public static BTWCWeatherState make(int ordinal) 
  {
    return (BTWCWeatherState)unknown.getRange().get(ordinal, false);
  }

  // Looks up by tag, which is the camel-case value from the annotation range, not the constant
  // name: make("lightRain") returns lightRain, while "LIGHT_RAIN" is a different string.
  public static BTWCWeatherState make(String tag)
  {
    return (BTWCWeatherState)unknown.getRange().get(tag);
  }

  // Private, so the static instances above are the only BTWCWeatherState objects this class ever
  // creates.
  private BTWCWeatherState(int ordinal) 
  {
    super(ordinal);
  }

  // Declared after unknown, so static initialization in textual order has already assigned unknown
  // when DEFAULT reads it; placed above it, DEFAULT would hold null.
  public static final BTWCWeatherState DEFAULT = unknown;

  // Returns the single TYPE loaded below, shared by every instance.
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTWCWeatherState.class);

  /**
   * Translates from the TWC state to the Niagara state.
   */
  public BWeatherState weatherState()
  {
    // Maps many codes onto one platform state with fall-through cases; every case returns, so no
    // branch falls into the next group by accident.
    switch (getOrdinal())
    {
      // The explicit unknown code and the notAvailable code both yield the platform unknown state.
      case UNKNOWN : // not available
      case NOT_AVAILABLE :
        return BWeatherState.unknown;
      case TORNADO : 
        return BWeatherState.tornado;
      // Tropical storms share the hurricane state because the platform enum has no separate
      // tropical storm value in this mapping.
      case TROPICAL_STORM :
      case HURRICANE : 
        return BWeatherState.hurricane;
      // Strong storms are reported as heavy rain rather than thunderstorms, so ordinal 3 and
      // ordinal 40 give the same result.
      case STRONG_STORMS:
      case HEAVY_RAIN:
        return BWeatherState.heavyRain;
      // Thunder with hail goes to thunderstorms, not to the freezing rain group that plain hail
      // (17) joins below.
      case THUNDER_AND_HAIL :
      case ISOLATED_THUNDERSTORMS:
      case THUNDERSTORMS:
      case SCATTERED_THUNDERSTORMS:
        return BWeatherState.thunderstorms;
      // Every code that mentions snow, including mixed rain-to-snow showers (5) and blizzard (43),
      // becomes snow.
      case RAIN_TO_SNOW_SHOWERS :
      case SCATTERED_FLURRIES :
      case LIGHT_SNOW :
      case BLOWING_DRIFTING_SNOW :
      case SNOW :
      case SCATTERED_SNOW_SHOWERS_DAY:
      case HEAVY_SNOW:
      case BLIZZARD:
      case SCATTERED_SNOW_SHOWERS_NIGHT:
        return BWeatherState.snow;
      // Sleet, freezing precipitation, hail and ice crystals all collapse to freezingRain; for
      // example HAIL (17) and MIXED_RAIN_AND_HAIL (35) both return it.
      case RAIN_SLEET :
      case WINTRY_MIX_SNOW_SLEET :
      case FREEZING_DRIZZLE :
      case FREEZING_RAIN :
      case HAIL :
      case SLEET :
      case FRIGID_ICE_CRYSTALS:
      case MIXED_RAIN_AND_HAIL: 
        return BWeatherState.freezingRain;
      // Drizzle and scattered showers, day (39) or night (45), count as lightRain.
      case DRIZZLE : 
      case LIGHT_RAIN :
      case SCATTERED_SHOWERS_DAY: 
      case SCATTERED_SHOWERS_NIGHT:
        return BWeatherState.lightRain;
      // Only ordinal 12 maps to plain rain; heavier and lighter rain codes go to heavyRain and
      // lightRain above.
      case RAIN :
        return BWeatherState.rain;
      // Blowing dust or sandstorm is the only code that yields dust.
      case BLOWING_DUST_SANDSTORM : 
        return BWeatherState.dust;
      case FOGGY :
        return BWeatherState.fog;
      // Haze and smoke both map to haze.
      case HAZE_WINDY :
      case SMOKE_WINDY :
        return BWeatherState.haze;
      // Breezy is the only code that yields windy; the other codes named windy go to haze or
      // misty.
      case BREEZY :
        return BWeatherState.windy;
      // Blowing spray is reported as misty, not windy.
      case BLOWING_SPRAY_WINDY :
        return BWeatherState.misty;
      case CLOUDY :
        return BWeatherState.cloudy;
      // Night and day variants collapse: ordinals 27 and 28 both give mostlyCloudy, and 29 and 30
      // both give partlyCloudy.
      case MOSTLY_CLOUDY_NIGHT :
      case MOSTLY_CLOUDY_DAY : 
        return BWeatherState.mostlyCloudy;
      case PARTLY_CLOUDY_NIGHT :
      case PARTLY_CLOUDY_DAY :
        return BWeatherState.partlyCloudy;
      // Clear and sunny stay distinct; HOT (36) is grouped with sunny rather than given its own
      // state.
      case CLEAR :
        return BWeatherState.clear;
      case SUNNY : 
      case HOT:
        return BWeatherState.sunny;
      // Both fair codes, 33 and 34, yield fair regardless of the clear or sunny wording.
      case FAIR_MOSTLY_CLEAR :
      case FAIR_MOSTLY_SUNNY :
        return BWeatherState.fair;
      // Reached only by an ordinal not listed in any case; it returns unknown, the same as the
      // explicit unknown codes.
      default :
        return BWeatherState.unknown;
    }
  }
  
}
