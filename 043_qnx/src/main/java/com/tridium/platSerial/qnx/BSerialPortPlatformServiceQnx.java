package com.tridium.platSerial.qnx;

import com.tridium.hdk8000.Hdk8000;
import com.tridium.nre.platform.OperatingSystemEnum;
import com.tridium.nre.platform.PlatformUtil;
import com.tridium.platSerial.BSerialPortPlatformService;
import com.tridium.sys.Nre;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.baja.naming.SlotPath;
import javax.baja.nre.util.SortUtil;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class manages serial port abstractions from the operating system's perspective.  Instances
 * or objects are a container for port abstractions (BSerialPort).  This is the version for QNX.
 */
public class BSerialPortPlatformServiceQnx
  extends BSerialPortPlatformService
{

  /*-
   class BSerialPortPlatformServiceQnx
   {
   properties
   {
   }
   }
   -*/

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  /**
   * Registers this class with the Baja type system; getType() returns this value.
   */
  public static final Type TYPE = Sys.loadType(BSerialPortPlatformServiceQnx.class);

  ////////////////////////////////////////////////////////////////
  // BSerialPortPlatformService methods
  ////////////////////////////////////////////////////////////////

  /**
   * loads libserial
   * @return true if loaded
   */
  protected boolean loadLibraries()
  {
    // nativesLoaded is only set after a successful load, so a failed load is retried on the next
    // call.
    if (nativesLoaded == true) return true;
    
    // The load runs in a privileged block so the caller's permissions don't limit it. A failure is
    // logged and returns false instead of throwing.
    return AccessController.doPrivileged(new PrivilegedAction<Boolean>()
    {
      public Boolean run()
      {
        // load SerialPort library
        try
        {
          log.fine("Loading serial native library");
          System.loadLibrary("serial");
          nativesLoaded = true;
        }
        catch (Throwable t)
        {
          log.log(Level.SEVERE, "Cannot load serial native library", t);
        }

        return nativesLoaded;
      }
    }).booleanValue();
  }

  /**
   * This method compares the user's OS against the one supported by 
   * the platform.
   * @return boolean true is compatible, false otherwise.
   */
  public boolean isValidPlatform()
  {
    // Both checks must pass: the platform check and a QNX operating system.
    return PlatformUtil.isTridiumPlatform() && OperatingSystemEnum.isOS(OperatingSystemEnum.qnx);
  }

  /**
   * @return the slot flags to be used for the particular BBaja object
   */
  public int getSlotFlags() {return 0;}
  
  protected String[] loadPortIdentifiers()
  {
    // The result is ignored, so ports are still enumerated when the native library fails to load.
    loadLibraries();
    String[] slotNames = new String[0];
    BSerialPortQnx[] ports = new BSerialPortQnx[0];
    log.fine("Loading comm port identifiers...");
    
    // On a titan host, ports come from the u_map file and the USB whitelist. On other hosts they
    // come from the /dev entries.
    if (Nre.getHostModel().equalsIgnoreCase("titan"))
    {
      // The error file is optional, so a missing file is not reported. Only its first line is
      // logged, and enumeration carries on afterwards.
      BufferedReader br = accessFile("/tmp/u_map_error", false);
      // Get any error lines
      if(br != null)
      {
        try
        {
          String err = br.readLine();
          log.severe("***** Unable to initialise serial platform: *****\n\t"+err);
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
        finally
        {
          try
          {
            br.close();
          }
          catch(Exception ex)
          {
            //ignore
          }
        }
      }
      // Get comm ports from u_map file
      br = accessFile("/tmp/u_map", true);
      // if this is null, the error has already been reported and we
      // cannot enumerate the ports now
      if (br == null) return null;

      // These two lists stay index-aligned: entry i of slotNamesAR names entry i of portAR.
      ArrayList<String> slotNamesAR = new ArrayList<String>();
      ArrayList<BSerialPortQnx> portAR = new ArrayList<BSerialPortQnx>();

      // Every u_map port must pass this whitelist, or it gets no slot.
      Hdk8000 whitelist = new Hdk8000();
      try
      {
        for (String line; (line = br.readLine()) != null;)
        {
          //look for comm ports
          if (!line.startsWith(SERIAL_PORT_PREFIX))
          {
            continue;
          }
          // add the vendor and product, delimited by parens
          int vendorParenStart = line.indexOf(" (");
          // The vendor string is the text in the first parenthesised group after " (".
          String vendorStr = extractFromParens(vendorParenStart, line);
          // This steps past the vendor text and its ") " to reach the product group. In "X (Acme)
          // (Widget)", "Acme" starts at 3, so 3 + 4 + 2 = 9, the index of the second "(".
          int vendorStrEnd = line.indexOf(vendorStr) + vendorStr.length() + 2;
          String productStr = extractFromParens(vendorStrEnd, line);
          // crop vendor info off the line because the tokens below are delimited
          // by space, we do not want our vendor string to be tokenized
          line = line.substring(0, vendorParenStart);
          //Get comm port information
          StringTokenizer st = new StringTokenizer(line);
          // check to see if we have all 9 fields.
          if (st.countTokens() != NUM_U_MAP_SPACE_DELIMITED_FIELDS)
          { 
            // A single malformed port line discards every port read so far; the method returns
            // null and no slots are added.
            log.severe("Unexpected u_map format, cannot enumerate serial ports"); 
            return null;
          }
          // Field order is name, OS device name, class, position, vendor id, product id, serial,
          // version, USB port.
          String name = st.nextToken();
          String osName = st.nextToken();
          st.nextToken(); // skip over class
          int position = Integer.parseInt(st.nextToken());
          String vendorId = st.nextToken();
          String productId = st.nextToken();
          st.nextToken(); // skip over serial
          st.nextToken(); // skip over version
          st.nextToken(); // skip over usb port

          log.fine("Validating " + vendorId + ":" + productId + ":" + vendorStr + ":" + productStr);
          if (!whitelist.validatePort(vendorId, productId, vendorStr, productStr))
          {
            // skip non approved USB devices
            log.warning("Non approved USB expansion device, ven=" + vendorStr + " prod=" + productStr);
            continue;
          }
          log.fine("Validated " + vendorId + ":" + productId + ":" + vendorStr + ":" + productStr);

          // The name token starts with "COM", so the digits after it become the port index. "COM4"
          // gives 4 and slot "COM4".
          int ndx = Integer.parseInt(name.substring("COM".length()));
          portAR.add(new BSerialPortQnx(osName, ndx, position, vendorStr, productStr));
          slotNamesAR.add(SERIAL_PORT_PREFIX + ndx);
        }
      }
      catch(IOException ioe)
      {
        // A read error keeps the ports parsed before it.
        ioe.printStackTrace();
      }
      finally
      {
        try
        {
          br.close();
        }
        catch(Exception ex){ /*ignore*/}
      }

      // toArray with zero-length arrays allocates result arrays of the right size.
      ports = portAR.toArray(ports);
      slotNames = slotNamesAR.toArray(slotNames);
    }
    else
    {
      File devDir = new File("/dev");

      // The /dev listing runs privileged so the caller's permissions don't block it.
      String [] files = (String[]) AccessController.doPrivileged(new
        PrivilegedAction() { public Object run() { return devDir.list(); } });

      String serPrefix = "ser";

      //Ignore "serconsole"
      int count = 0;

      int i;

      // The first pass only counts matches so the arrays can be sized. The second pass must use
      // the same filter, or the array slots won't line up.
      for (i = 0; i < files.length; ++i)
      {
        if (files[i].startsWith(serPrefix) && !files[i].equals("serconsole"))
          count++;
      }
      log.fine("Found " + count + " serial ports");

      ports = new BSerialPortQnx[count];
      slotNames = new String[count];

      count = 0;

      for (i = 0; i < files.length; ++i)
      {
        if (files[i].startsWith(serPrefix) && !files[i].equals("serconsole"))
        {
          if (files[i].startsWith("sergprs"))
          {
            // "sergprs3" gives index 3 and slot "COMGPRS3", so it stays apart from an ordinary
            // "ser3".
            int index = Integer.parseInt(files[i].substring(7));//7 == length of "sergprs"
            ports[count] = new BSerialPortQnx("/dev/" + files[i], index);
            slotNames[count] = SERIAL_PORT_PREFIX + "GPRS" + index;
            count++;
          }
          else
          {
            // "ser2" gives index 2 and slot "COM2".
            int index = Integer.parseInt(files[i].substring(serPrefix.length()));
            ports[count] = new BSerialPortQnx("/dev/" + files[i], index);
            slotNames[count] = SERIAL_PORT_PREFIX + index;
            log.fine("Created " + slotNames[count]);
            count++;
          }
        }
      }
    }

    // The names and ports are sorted as pairs, so ports[i] stays under slotNames[i].
    SortUtil.sort(slotNames, ports, SERIAL_PORT_COMPARATOR);

    // Slots are added escaped with flags 3; the returned names stay unescaped.
    for (int i = 0; i < slotNames.length; i++)
    {
      // Escape the slot name before adding the port under it
      add(SlotPath.escape(slotNames[i]), ports[i], 3);
    }

    return slotNames;
  }

  /**
   * Gets the text within the parentheses starting at the index of 
   *  startNdx in the string, line.  Ignores character iterator 
   * specific boundary characters
   * @param startNdx the index in the line to start searching from
   * @param line the line to search
   * @return the text within the parentheses
   */
  private String extractFromParens(int startNdx, String line)
  {
    // The iterator starts at startNdx, so parens before it are ignored.
    StringCharacterIterator characterIterator = new StringCharacterIterator(line, startNdx,
                                                                            line.length(),
                                                                            startNdx);
    char c = characterIterator.first(); // starting index
    int leftParenCount = 0; // start at 0
    boolean reading = false; // not reading
    StringBuilder sb = new StringBuilder();

    // Travel along the line, looking for parens and keeping a count
    while (c != StringCharacterIterator.DONE)
    {
      // Only the first "(" starts capture. Nested parens are kept: "(Acme (US)) x" yields "Acme
      // (US)". With no "(" the result is empty, and with no closing ")" it runs to the end of the
      // line.
      if (c == '(')
      {
        // count each paren
        if (++leftParenCount == 1)
        {
          // start reading right after the first paren
          reading = true;
          c = characterIterator.next();
          continue;
        }
      }
      else if (c == ')' && leftParenCount > 0)
      {
        // if we get a ( then we should get a ) before more ( else invalid input
        if (--leftParenCount == 0) break;
      }
      if (reading)
      {
        sb.append(c);
      }
      c = characterIterator.next();
    }
    return sb.toString();
  }

  /**
   * Accesses the file specified by fileName and returns a BufferedReader
   * @param fileName the name of the file
   * @param reportError whether to print a problem accessing the file
   * @return the buffered reader to parse the file, or null if there is a
   * problem accessing the file
   */
  private BufferedReader accessFile(final String fileName, boolean reportError)
  {
    // Returns null if the file cannot be opened. The caller owns the reader and must close it.
    BufferedReader br = null;
    try
    {
      br = (BufferedReader) AccessController.doPrivileged(new PrivilegedExceptionAction(){
        public Object run() throws Exception
        { return new BufferedReader(new FileReader(fileName)); }
      });
    } 
    catch(PrivilegedActionException e)
    {
      //since this is unrecoverable for the serial package, show 
      //the problem for debug purposes.
      if (reportError)
        e.printStackTrace();
    }
    return br;
  }

  /**
   * Per instance; loadLibraries() sets it only after System.loadLibrary succeeds.
   */
  private boolean nativesLoaded = false;
  public static final String SERIAL_PORT_PREFIX = "COM";
  /**
   * The number of space-separated u_map fields left once the parenthesised vendor and product are
   * cropped off.
   */
  public static final int NUM_U_MAP_SPACE_DELIMITED_FIELDS = 9;
  public static final int NUM_U_MAP_PAREN_DELIMITED_FIELDS = 2;
  /**
   * Two "COMn" names compare by number, so COM2 sorts before COM10; plain string order would put
   * "COM10" first. Any other pair uses plain string order.
   */
  protected final Comparator<String> SERIAL_PORT_COMPARATOR =
    new Comparator<String>()
    {
      public int compare(final String port1Name, final String port2Name)
      {
        //  comparison function which implements default
        //  comparison, where the name is assumed to be in the
        //  form COMx

        if (port1Name.matches(SERIAL_PORT_PREFIX + "\\d+") &&
             port2Name.matches(SERIAL_PORT_PREFIX + "\\d+"))
        {
          final int port1Id = Integer.parseInt(
             port1Name.substring(SERIAL_PORT_PREFIX.length()));
          final int port2Id = Integer.parseInt(
             port2Name.substring(SERIAL_PORT_PREFIX.length()));

          return (port1Id < port2Id) ? -1 :
                  ((port1Id == port2Id) ? 0 : 1);
        }
        else
        {
          return port1Name.compareTo(port2Name);
        }
      }
    };

}
