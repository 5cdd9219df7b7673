/*
 * Binds a Niagara control point to a KNX group address and carries its reads, writes and point
 * actions over the parent EIBnet/IP device and network. On start the extension is marked stale
 * and, once its descendants have started, registers with the device as an LData listener; stopping
 * unregisters it. Reads either go out as single asynchronous polls or through a subscription to
 * the network poll scheduler, and the shared pollSubscribed flag and the remembered oldStatus
 * decide when to subscribe or unsubscribe as the status moves in and out of operational. Data from
 * the bus goes to every extension that shares the primary address through readOkAll, while writes
 * are posted to the network as asynchronous requests. For read-only points, the dataType ordinal
 * decides which dynamic action slots are added to the parent point, and their display names are
 * set through the point's displayNames map.
 */
package com.tridium.eibnetIp.point;

import com.tridium.basicdriver.util.BIBasicPollable;
import com.tridium.eibnetIp.BEibnetIpDevice;
import com.tridium.eibnetIp.BEibnetIpNetwork;
import com.tridium.eibnetIp.BEibnetIpPointDeviceExt;
import com.tridium.eibnetIp.BGroupAddressFolder;
import com.tridium.eibnetIp.EibnetConst;
import com.tridium.eibnetIp.datatypes.BGroupAddress;
import com.tridium.eibnetIp.enums.BKnxDimensionEnum;
import com.tridium.eibnetIp.messages.LDataInd;
import com.tridium.eibnetIp.messages.LDataReq;
import com.tridium.eibnetIp.util.KnxWriteAsyncRequest;

import java.util.Vector;
import java.util.logging.Level;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BIWritablePoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.BReadWriteMode;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.BNameMap;
import javax.baja.util.Lexicon;

/**
 * BKnxProxyExt.  Base proxy extension for points bound to a KNX group address.
 *
 */
public abstract class BKnxProxyExt extends BProxyExt
  implements BIBasicPollable, EibnetConst
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////
  
  public static final Property pollEnable = newProperty(0, false , null);
  /**
   * When true, a pollEnable change while running calls readSubscribed if the extension is also
   * enabled, which subscribes to the network poll scheduler; when false it calls readUnsubscribed
   * instead.
   */
  public boolean getPollEnable() { return getBoolean(pollEnable); }
  public void setPollEnable(boolean v) { setBoolean(pollEnable, v, null); }

  /**
   ** poll once when startup and/or subscribe 
   **/
  public static final Property pollOnceOnSubscribed = newProperty(0, false , null);
  /**
   * Read by readSubscribed: alone it posts one asynchronous poll when the status is not
   * unoperational; together with pollUntilAnswerReceivedOnPollOnce it subscribes to the poll
   * scheduler instead.
   */
  public boolean getPollOnceOnSubscribed() { return getBoolean(pollOnceOnSubscribed); }
  public void setPollOnceOnSubscribed(boolean v) { setBoolean(pollOnceOnSubscribed, v, null); }
  
  /**
   ** poll once when the status becomes operational
   **/
  public static final Property pollOnceOnOperational = newProperty(0, false , null);
  /**
   * Checked in changed only when the status moves from non-operational to operational, and then
   * either subscribes or posts a single poll.
   */
  public boolean getPollOnceOnOperational() { return getBoolean(pollOnceOnOperational); }
  public void setPollOnceOnOperational(boolean v) { setBoolean(pollOnceOnOperational, v, null); }

  
  /**
   ** poll once but ensure the status gets ok
   **/
  public static final Property pollUntilAnswerReceivedOnPollOnce= newProperty(0, false , null);
  /**
   * Turns the one-time polls into a scheduler subscription that lasts until checkPollOnceSatisfied
   * sees an indication for the primary group address. Clearing it while pollEnable is also false
   * unsubscribes straight away.
   */
  public boolean getPollUntilAnswerReceivedOnPollOnce() { return getBoolean(pollUntilAnswerReceivedOnPollOnce); }
  public void setPollUntilAnswerReceivedOnPollOnce(boolean v) { setBoolean(pollUntilAnswerReceivedOnPollOnce, v, null); }
  
  public  static final Property pollAfterWrite = newProperty(0, false, null);
  public boolean getPollAfterWrite() { return getBoolean(pollAfterWrite); }
  public void setPollAfterWrite(boolean v) { setBoolean(pollAfterWrite, v, null); }

  /**
   * PollFrequency property determines the frequency with which the control
   * point polls its configured proxy point.
   * @see javax.baja.driver.util.BPollFrequency
   */
  public  static final Property pollFrequency = newProperty(0, BPollFrequency.normal, null);
  /**  Get the PollFrequency property value as a BPollFrequency.
   * @see com.tridium.eibnetIp.point.BKnxProxyExt#pollFrequency
   */
  public BPollFrequency getPollFrequency() { return (BPollFrequency) get(pollFrequency); }
  /**  Set the PollFrequency property value as a BPollFrequency.
   * @see com.tridium.eibnetIp.point.BKnxProxyExt#pollFrequency
   */
  public void setPollFrequency(BPollFrequency v) { set(pollFrequency, v, null); }
  
  /**
   * Every request and address comparison in this class uses the folder's primary group address;
   * changes to this property pass through changed without any handling.
   */
  public  static final Property groupAddresses = newProperty(0, new BGroupAddressFolder(), null);
  public BGroupAddressFolder getGroupAddresses() { return (BGroupAddressFolder) get(groupAddresses); }
  public void setGroupAddresses(BGroupAddressFolder v) { set(groupAddresses, v, null); }
  
  /**
   * This property determines the data type that this proxy point uses.  
   * This property is an Enum, and provides the device facets of the point.
   */
  public  static final Property dataType = newProperty(0, BKnxDimensionEnum.dpt1001_switch, BFacets.make("fieldEditor","eibnetIp:KnxDimensionFE"));
  
  /**  Get the dataType property value as a BKnxDimensionEnum.
    * @see com.tridium.eibnetIp.point.BKnxProxyExt#dataType
    */
  public BKnxDimensionEnum getDataType() { return (BKnxDimensionEnum) get(dataType); }
  /**  Set the dataType property value as a BKnxDimensionEnum.
    * @see com.tridium.eibnetIp.point.BKnxProxyExt#dataType
    */
  public void setDataType(BKnxDimensionEnum v) { set(dataType, v, null); }
  
 /**
  * If true Dynamic Actions are Hidden
  */
  public  static final Property hideDynamicActions = newProperty(0, false ,null);
  /**
   * A change while running calls hideDynamicActions, which sets or clears the HIDDEN flag on every
   * dynamic action slot of the parent point.
   */
  public boolean getHideDynamicActions() { return getBoolean(hideDynamicActions); }
  public void setHideDynamicActions(boolean d) { setBoolean(hideDynamicActions, d, null); }

  /**  Force a poll.  */
  public  static final Action pollNow = newAction(0, null);
  /**
   * Invokes doPollNow, which queues a single read of the primary group address on the network's
   * async queue.
   */
  public void pollNow(){ invoke(pollNow, null, null); }

  
  /**  Force a write.  */
  public  static final Action writeNow = newAction(0, null);
  /**
   * Invokes doWriteNow, which calls write with a null context; started hides this action when the
   * parent is not a writable point.
   */
  public void writeNow(){ invoke(writeNow, null, null); }
  
  /**  Dump the group addresses to the console.  */
  public  static final Action dump = newAction(Flags.HIDDEN, null);
  /**
   * Hidden action whose handler doDump prints the group address folder to standard output.
   */
  public void dump(){ invoke(dump, null, null); }
    
////////////////////////////////////////////////////////////////
// Topic publishing
////////////////////////////////////////////////////////////////

  public static final Topic busDataReceived = newTopic(0 , null);
  /**
   * Fires the busDataReceived topic with the given value and a null context.
   */
  public void fireBusDataReceived(BValue data) { fire(busDataReceived,data,null); }
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKnxProxyExt.class);

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////
  public BKnxProxyExt() {  }
  /**
   * Stores the given address as the primary group address in the groupAddresses folder this
   * instance holds.
   */
  public  BKnxProxyExt(BGroupAddress ga  )
   {  
     getGroupAddresses().setPrimaryGroupAddress(ga); 
   }
////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////

  public void started() throws Exception
  { 
    // The base start runs first so getParentPoint and the status used below are available.
    super.started();
    // Dynamic actions are added before their display names would be needed; for writable parents
    // checkActions returns at once.
    checkActions();
    // Sets display names on the standard actions of writable numeric, string, enum or boolean
    // parents.
    lexiconizeWritableActions();
    // The value stays stale until bus data arrives or a read succeeds.
    setStale(true, null);
    // Seeds the previous status so the first status change in changed is compared with the status
    // at start, not with BStatus.DEFAULT.
    oldStatus = getStatus();
    
    //if its not a writable we dont write
    if (!(getParentPoint() instanceof BIWritablePoint))
      setFlags(writeNow, Flags.HIDDEN);
  }
   
  /**
   * Unregisters from the device so LData indications are no longer routed here once the component
   * stops.
   */
  public void stopped() {
	  
	  device().unregisterLDataListener(this);
	  
  }
  

  /*
   *    proxy ext
   */
  public void changed(Property prop, Context cx)  
  {
     
     // Base proxy handling runs first, so its own reactions to the property happen before the
     // KNX-specific ones below.
     super.changed(prop, cx);
     
     // Changes made while the component is not running, such as those set while loading, are
     // ignored here; started handles the initial state.
     if (!isRunning())
    	 return;
     
     if (prop.equals(groupAddresses))
     { 
    	 // group address changes need no handling here
     } 
     else  if (prop.equals(status))
     {
        // Transitions are found by comparing the new status with oldStatus; a change that stays on
        // the same side of isOperational does nothing but update oldStatus.
        BStatus newStatus = getStatus();
        if (isOperational(newStatus))
        {
           // Only the edge into operational acts, so repeated status changes that keep the point
           // operational do not trigger further polls.
           if (!isOperational(oldStatus))
           {
                 log.trace(getGroupAddresses().getPrimaryGroupAddress() +" transition to operational");
              
              // With pollUntilAnswerReceivedOnPollOnce, readSubscribed subscribes to the
              // scheduler, because pollOnceOnOperational is true here; otherwise a single
              // asynchronous poll is posted.
              if (getPollOnceOnOperational())
              {
            	   if (getPollUntilAnswerReceivedOnPollOnce())
                   {
                       try
                       {
                          readSubscribed(null);
                       } catch (Exception e)
                       {
                          // The exception is printed and not rethrown, so oldStatus is still
                          // updated below.
                          e.printStackTrace();
                       }
                   }
                   else
                 	  doPollNow();
              }
           }
        } else
        {
           // Edge out of operational: the poll subscription is released unless the new status is a
           // fault, and the value is marked stale either way.
           if (isOperational(oldStatus))
           {
        	   log.trace(getGroupAddresses().getPrimaryGroupAddress() +" transition to non operational");
        	   
               // For a fault status the subscription is kept; for disabled or down it is released
               // through readUnsubscribed, which has its own early returns.
               if( !newStatus.isFault() )
               {
                 try
                 {
                    readUnsubscribed(null);
                 } catch (Exception e)
                 {
                    e.printStackTrace();
                 }
               }
               setStale(true, null);
           }
        }
        // Recorded for every status change, so the next comparison is always against the latest
        // status.
        oldStatus = newStatus;

    } else if (prop.equals(dataType)) {
        // Device facets come from the selected data type enum and are copied to the parent point
        // when one exists.
        setDeviceFacets(getDataType().getDeviceFacets());
            if (this.getParentPoint() != null) {
                this.getParentPoint().setFacets(getDeviceFacets());
                // Every BKnxAction child of the parent is removed before checkActions adds the set
                // that matches the new data type, so actions from the old type do not remain.
                removeActions();
                checkActions();
            }
    }
    else if (prop.equals(pollEnable ))
    {
        // Polling starts only if both pollEnable and the extension's enabled flag are true; any
        // other combination goes to readUnsubscribed, which may still keep the subscription.
        try {
	        if (getPollEnable() && this.getEnabled()){
	                readSubscribed(null);
	            } 
	        else
	            	readUnsubscribed(null);
           
         } catch (Exception e)
         {
            e.printStackTrace();
         }
    } else if (prop.equals(pollUntilAnswerReceivedOnPollOnce))
    {
       // Clearing the poll-once-until-answer option unsubscribes only when regular polling is off;
       // with pollEnable on, the scheduler subscription is still needed.
       if (!getPollUntilAnswerReceivedOnPollOnce() && !(getPollEnable() ))
           try
           {
               readUnsubscribed(null);
           } catch (Exception e)
           {
               e.printStackTrace();
           }
    } else if (prop.equals(hideDynamicActions))
    {           
    	hideDynamicActions(this.getHideDynamicActions());
    }
  }

  /**
   * Disabled, down and fault count as not operational; any other status, for example stale, counts
   * as operational.
   */
  static boolean isOperational(BStatus s)  { return !s.isDisabled()&&!s.isDown()&&!s.isFault(); }

  /**
  * send read to associated group address
  */
  public void poll()
  {
    // Sends one read request for the primary group address; the value itself is not set here.
    log.trace(getGroupAddresses().getPrimaryGroupAddress() +" poll");
     
    boolean confirmed =false;
    
    // The request is addressed to the primary group address only; other addresses in the folder
    // are not read.
    LDataReq req = new LDataReq(getGroupAddresses().getPrimaryGroupAddress());
    // The tunnel layer reports whether the request was confirmed; this call runs on the caller's
    // thread, which is the network async queue when reached through doPollNow.
    confirmed = network().getTunnelLayer().sendTunnelRequest(device(),req );;
           
    if (!confirmed )
    {
    	// An unconfirmed request marks the read as failed with the cause "no confirmation"; a
    	// confirmed one returns without changing the value.
    	readFail("no confirmation");
    	return;
    }
   
  }
  
  	/*
  	 *  registers extension with the device to receive ldatas on its net
  	 */
   public void descendantsStarted() throws Exception
   {
      // Registration follows the base call so children are started before LData indications can
      // reach this extension.
      super.descendantsStarted();
      
      device().registerLDataListener(this);
   }
   
   /**
    * Register listener with device to receive our lDatas
    *              
    */
    public void registerLDataListener()
    {                          
         // Does nothing while not running; otherwise registers with the device and marks the value
         // stale until new data arrives.
         if (!isRunning()) return;
            
         device().registerLDataListener(this);
         setStale(true, null);
         
         // For writable parents the tuning policy's writeDesired is called after registering.
         if(this.getParentPoint().isWritablePoint())
        	 getTuning().writeDesired();
         
    }
   
    public void unregisterLDataListener()
    {
         // Does nothing while not running, mirroring registerLDataListener.
         if (!isRunning()) return;
            
         device().unregisterLDataListener(this);
    }
    
  	/*
  	 * sets new value
  	 */
	public void doWrite(BStatusValue out) {
		// Subclasses implement updateOutput; a null argument means the current write value of the
		// extension is sent instead.
		log.trace(this.getName()+ " :write for "+getGroupAddresses().getPrimaryGroupAddress());
		 
		if(out == null) updateOutput(getWriteValue());
		else
            updateOutput(out);

	}
	
  	/*
  	 * setValue of ldataindication
  	 */
	public abstract void setValue(LDataInd ind);
	/**
	 * Implemented by each data type subclass to send the given status value; doWrite is the caller
	 * shown here.
	 */
	public abstract void updateOutput(BStatusValue sv);
   
  	/*
  	 * stop polling once the primary group address has answered
  	 */
	void checkPollOnceSatisfied(LDataInd ind)
	{
		 
	   // Only an indication whose destination equals the primary group address, compared as
	   // integers, ends the poll-once subscription; indications for other addresses in the folder
	   // leave it running.
	   if( ind.getDestination().toInteger() == getGroupAddresses().getPrimaryGroupAddress().toInteger())
	   {
	      try
	      {
	         	// readUnsubscribed returns early when no subscription is held, when the parent
	         	// point is permanently subscribed, or when the extension is subscribed with
	         	// pollEnable on.
	         	readUnsubscribed(null);
	      } catch (Exception e)
	      {
	         e.printStackTrace();
	      }
	   }
	}

	/**
	* Read successful so set read value and set prop val
	*/
	public abstract BValue readOk(byte[] data) throws IllegalArgumentException;
	/**
	* Read successful so pass the data to all extensions on the same group address
	*/
	protected void readOkAll(byte[] data)
	{
    	// The device groups extensions by integer group address; every extension registered under
    	// this primary address receives the same bytes, this one included if the device holds it
    	// in that group.
    	int address =  getGroupAddresses().getPrimaryGroupAddress().toInteger();
    	@SuppressWarnings("unchecked")
    	Vector<BKnxProxyExt> v = device().getGroupedExtensions(address);
    	
    	// A null group means no extension is registered for the address, and the data is dropped.
    	if(v!=null)
    	for(int i = 0 ; i< v.size(); i++)
    	{

    	BKnxProxyExt ext  = v.elementAt(i);
	        // Each extension decodes the data separately; an IllegalArgumentException marks only
	        // that extension as failed, with the exception message as cause, and the loop goes on.
	        // For example, with two extensions on one address, one rejecting the bytes does not
	        // stop the other from updating.
	        try { ext.readOk(data); }
	        catch (IllegalArgumentException e) { ext.readFail(e.getMessage());
	        }
    	}
	}

  /**
   * Proxies with this extension belong under the EIBnet/IP point device extension.
   */
  @Override
  public Type getDeviceExtType()         { return BEibnetIpPointDeviceExt.TYPE; }
  public  BReadWriteMode getMode() 
  {  
      // Writable parents are read-write and every other parent is read-only; write checks this
      // before posting anything.
      if (getParentPoint().isWritablePoint()) return  BReadWriteMode.readWrite;
      return  BReadWriteMode.readonly;
  }
  
  public void readSubscribed(Context cx) throws Exception
  {
	   // The flag makes repeated calls harmless once a scheduler subscription is held.
	   if (pollSubscribed) return;
	   
	   log.trace(this+".readSubscribed() on "+this);
	   
	   // Order of precedence: regular polling first, then poll-until-answer when either poll-once
	   // trigger is set, then a single poll on subscribe.
	   if (getPollEnable())
	    {
	         network().getPollScheduler().subscribe(this);
	         pollSubscribed = true;
	    } else if (getPollUntilAnswerReceivedOnPollOnce())
	    {
	       // Poll-until-answer alone does nothing; it needs pollOnceOnOperational or
	       // pollOnceOnSubscribed to subscribe.
	       if (getPollOnceOnOperational() || getPollOnceOnSubscribed() )
	       {
	    	   network().getPollScheduler().subscribe(this);
	    	   pollSubscribed = true;
	       }
	    } else if (getPollOnceOnSubscribed() && !isUnoperational())
	         doPollNow();
	   
	   
      
  }

  public void readUnsubscribed(Context cx) throws Exception
  {
     // Without a held subscription there is nothing to release.
     if (!pollSubscribed) return;
     
     // A permanently subscribed parent point keeps the scheduler subscription.
     if (getParent()!=null && getParent() instanceof BControlPoint)
     {
         BControlPoint parent = (BControlPoint)getParent();
         if (parent.isPermanentlySubscribed())
             return;
     }

    
     // While the component is still subscribed and regular polling is on, the subscription stays.
     if (isSubscribed() && getPollEnable()) return;

         log.trace("readUnsubscribed() on "+this);
         // Releases the scheduler subscription and clears the flag, so a later readSubscribed can
         // subscribe again.
         network().getPollScheduler().unsubscribe(this);
         pollSubscribed = false;
  }
	/*
	 * dumps the group addresses to console 
	 */
	public void doDump( )
	{
		 // The name and the folder's dump are joined with no separator and printed to standard
		 // output, not to the log.
		 StringBuffer sb = new StringBuffer();
		 
		 sb.append(this.getName()).append("group addreses:").append(this.getGroupAddresses().dump());
		 
		 System.out.println(sb.toString());
	}
  	/*
  	 * asynchronous poll
  	 */
	public void doPollNow() {
		// The poll is queued on the network's async queue, so the tunnel request and its
		// confirmation wait run there instead of on the thread that invoked the action.
		network().postAsync(new Runnable()
	      {
	         public void run()
	         {
	        	 log.trace(getGroupAddresses().getPrimaryGroupAddress()+" doPollNow");
	        	 
	        	 poll();
	         }
	      });
	}
	
  	/*
  	 * asynchronous write
  	 */
	public void doWriteNow() {
		
		// Write failures that throw are printed to standard error; write reports its own posting
		// failures through writeFail.
		try {
			write(null);
		} catch (Exception x)
		{
			x.printStackTrace();
		}
	}
	
	public String toString (Context cx) {
		// Adds the primary group address to the base text so log lines identify the bus address.
		return super.toString(cx)+" group:"+getGroupAddresses().getPrimaryGroupAddress();
	}
	
	/**
	 * Assumes the owning device is a BEibnetIpDevice; the cast fails on any other device type.
	 */
	protected BEibnetIpDevice device() { return (BEibnetIpDevice)getDevice(); }
	/**
	 * The network is reached through the device, so both helpers need the extension to sit under
	 * an EIBnet/IP device.
	 */
	protected BEibnetIpNetwork network() { return device().eibNetwork(); }
	protected boolean isTraceOn() { return log.isTraceOn(); }
	// Debugging
	static final Log log = Log.getLog("eibnetIp");
	/**
  	 * The write failed. Log it when tracing, then let the super class handle it.
  	 */
   public void writeFail(String cause)
   {
     // The failure, with the current output value and the attempted write value, is logged at
     // error level only while trace is on; the base class handling runs in every case.
     if( log.isTraceOn() )
     {
        log.error(this.getSlotPath().toDisplayString()+' '+getParentPoint().getOutStatusValue()+" to "+getWriteValue()+' '+cause);
     }
     super.writeFail(cause);
   }
   /**
    * Write the value.
    */
   public boolean write(Context cx) throws Exception
   {

     // Read-only mode, as decided by getMode, skips writing entirely.
     if (getMode() != BReadWriteMode.readonly)  {
     BStatusValue out = getWriteValue();
     // A write value whose status is null is not sent.
     if( out.getStatus().isNull() )  return false;

     
     // The message string is built only when FINE logging is enabled on the network logger.
     if(network().getLogger().isLoggable(Level.FINE))
         {
           network().getLogger().fine("Write <" + this + "> " + out);
         }

     try {
    	 // The write is queued as an asynchronous request holding this extension and the value; an
    	 // exception while posting is turned into writeFail with the lexicon text for
    	 // postWriteFail.
    	 network().postWrite(new KnxWriteAsyncRequest(this, out));
         
     }
     catch (Exception x)
     {
       writeFail(lex.getText("postWriteFail") + ": " + x);
       // The severe log names the parent component, so getParent must not be null when posting
       // fails.
       network().getLogger().log(Level.SEVERE, "Could not post write for " + getParent().getName(), x);
     }
   }
     // Returns false on every path, including the read-only and null-status cases.
     return false;
   }
   
  /**
   * Add the actions based on the object dataType.
   */
  private void checkActions(){
      // Dynamic actions are added only to read-only points; writable points rely on their own
      // standard actions.
      if (getParentPoint().isWritablePoint()) return;
      
      // The data type ordinal selects the action family; each add method then checks the parent
      // point type, so a mismatched point type adds nothing. Ordinals not listed add nothing.
      switch(this.getDataType().getOrdinal()){
      	// Ordinal 0 gets the same actions as the 1001 to 1014 range, and ordinal 1 the same as
      	// 2001 to 2012, but their display names stay unset because the naming switches only list
      	// the ranged ordinals.
      	case 0:// 1 bit read points
      		addSwitchActions();
      		break;
      	case 1:
      		addSwitchControlActions();
      		break;
      	case 1001:
      	case 1002:
      	case 1003:
      	case 1004:
      	case 1005:
      	case 1006:
      	case 1007:
      	case 1008:
      	case 1009:
      	case 1010:
      	case 1011:
      	case 1012:
      	case 1013:
      	case 1014:
      		addSwitchActions();
      		break;
      	case 2001:
      	case 2002:
      	case 2003:
      	case 2004:
      	case 2005:
      	case 2006:
      	case 2007:
      	case 2008:
      	case 2009:
      	case 2010:
      	case 2011:
      	case 2012:
      		addSwitchControlActions();
      		break;
      	// Both ordinals add the same step actions; only their display name keys differ, chosen in
      	// addDimmingActions.
      	case 3007: //dimming
      	case 3008: //blinds
      		addDimmingActions();
      		break;
      	// Every counter-like ordinal listed here and below adds the same four counter actions to
      	// numeric points.
      	case 5001:
      	case 5003:
      		addCounterActions();
      		break;
      	case 5010:
      	case 6010:
      		addCounterActions();
          break;
      	case 7001:
      		addCounterActions();
      		break;
      	case 8001:
      		addCounterActions();
      		break;
      	case 9001:
      	case 9002:
      	case 9003:
      	case 9004:
      	case 9005:
      	case 9006:
      	case 9010:
      	case 9011:
      	case 9020:
      	case 9021:
      		addCounterActions();
      		break;
      	// Time and date actions go only on string points.
      	case 10001:		//time of day - hh:mm:ss
      		addTimeActions();
      		break;
      	case 11001:		//date
      		addDateActions();
      		break;
      	case 12001:
      	case 13001: //counter long
      		addCounterActions();
          break;
      	// These ordinals add text slots to the extension itself instead of action slots on the
      	// point.
      	case 16000:
      	case 16001:
      		addBooleanTextSlots();
      		break;
      	
      }
  }
  private void removeActions(){
      // Removes every child of the parent point that is a BKnxAction, whatever data type added it.
      BKnxAction[] acts = (BKnxAction[]) getParentPoint().getChildren(BKnxAction.class);
      for(int i = 0; i < acts.length; ++i){
          getParentPoint().remove(acts[i]);
      }
  }
  private void hideDynamicActions(boolean hide){
	  // Does nothing while not running; otherwise works on the parent point's live slots.
	  if (!isRunning()) return;
	  
	  Slot[] slots = getParentPoint().getSlotsArray();
	  for(int i = 0; i < slots.length; i++){
	      // Only dynamic action slots are touched; frozen actions keep their flags.
	      if(slots[i].isAction()){
	    	  
	    	  //action is hideable and its not explicitly there(static)
	    	  if( slots[i].isDynamic()) {
	    		  
	    		 Slot slot = slots[i];
	    		 // The HIDDEN bit is set or cleared while all other flag bits stay; for example,
	    		 // flags of 0 become Flags.HIDDEN when hiding and return to 0 when shown again.
	    		 int flags  = getParentPoint().getFlags(slot);
	    		 //set hide flag
	    		 if(hide)
	    			 flags = flags | Flags.HIDDEN ;
	    		 //unset hide flag
	    		 else
	    			 flags = flags & ~Flags.HIDDEN;
	    		 getParentPoint().setFlags(slot, flags);
	   	  }	  
	      }

  }
  }
  /**
   * Hard coded dimming actions
   */
  private void addDimmingActions(){
	  
	      // The type is compared exactly, so subtypes of BNumericPoint, writable ones included,
	      // get no step actions.
	      if(getParentPoint().getType() != BNumericPoint.TYPE){
	          return;
	      }

	      // Existing children of each action class are looked up first, so calling this again, as
	      // happens on every start, adds only the actions that are missing.
	      BKnxStepUpAction[] a = (BKnxStepUpAction[]) getParentPoint().getChildren(BKnxStepUpAction.class);
	      BKnxStepDownAction[] b = (BKnxStepDownAction[]) getParentPoint().getChildren(BKnxStepDownAction.class);
	      BKnxStepBreakAction[] c = (BKnxStepBreakAction[]) getParentPoint().getChildren(BKnxStepBreakAction.class);


	      if(a.length == 0){
	          BKnxStepUpAction stepAction = new BKnxStepUpAction();
	          // Each step action takes an integer parameter.
	          stepAction.setParameterTypeSpec(BInteger.TYPE.getTypeSpec());
	          getParentPoint().add("stepUpAction", stepAction);
	          // The display name keys depend on whether the data type is the dimming or the blinds
	          // one; for other types the slot keeps its plain name.
	          if(this.getDataType().equals(BKnxDimensionEnum.dpt3007_controlDimming))
	        	  lexiconizeSlotInPoint("stepUpAction", "%lexicon(eibnetIp:dpt3.007.increase)%");
	          
	          if(this.getDataType().equals(BKnxDimensionEnum.dpt3008_controlBlinds))
	        	  lexiconizeSlotInPoint("stepUpAction", "%lexicon(eibnetIp:dpt3.008.increase)%");
	      }

	      if(b.length == 0){
	          BKnxStepDownAction stepAction = new BKnxStepDownAction();
	          stepAction.setParameterTypeSpec(BInteger.TYPE.getTypeSpec());
	          getParentPoint().add("stepDownAction", stepAction);
	          if(this.getDataType().equals(BKnxDimensionEnum.dpt3007_controlDimming))
	        	  lexiconizeSlotInPoint("stepDownAction", "%lexicon(eibnetIp:dpt3.007.decrease)%");
	          
	          if(this.getDataType().equals(BKnxDimensionEnum.dpt3008_controlBlinds))
	        	  lexiconizeSlotInPoint("stepDownAction", "%lexicon(eibnetIp:dpt3.008.decrease)%");
	      }

	      if(c.length == 0){
	          BKnxStepBreakAction stepAction = new BKnxStepBreakAction();
	          stepAction.setParameterTypeSpec(BInteger.TYPE.getTypeSpec());
	          getParentPoint().add("stepBreakAction", stepAction);
	          if(this.getDataType().equals(BKnxDimensionEnum.dpt3007_controlDimming))
	        	  lexiconizeSlotInPoint("stepBreakAction", "%lexicon(eibnetIp:dpt3.007.stepBreak)%");
	          
	          if(this.getDataType().equals(BKnxDimensionEnum.dpt3008_controlBlinds))
	        	  lexiconizeSlotInPoint("stepBreakAction", "%lexicon(eibnetIp:dpt3.008.stepBreak)%");
	      }
	      
	      
	      //a int param to define the amount of step / or deg
	      
	      if (get("stepSize") == null)
	    	  add("stepSize", BInteger.make(1));
  }
  
  private void addBooleanTextSlots()
  {
	  // Uses instanceof, unlike the action methods, so any BBooleanPoint subtype gets the two text
	  // slots.
	  if(getParentPoint() instanceof BBooleanPoint){
          // Each text slot is added only when absent, so values edited before are kept across
          // restarts.
          if(get("falseTxt") == null)
        	 add("falseTxt",  BString.make("%lexicon(eibnetIp:stringToBoolean.falseTxt)%"));

          if(get("trueTxt") == null)
          	 add("trueTxt",  BString.make("%lexicon(eibnetIp:stringToBoolean.trueTxt)%"));
	  }
  }
  
  /**
   * create action on string point
   */
  private void addDateActions(){
      // Only an exact BStringPoint gets the date action.
      if(getParentPoint().getType() != BStringPoint.TYPE){
          return;
      }

      BKnxDateAction[] a = (BKnxDateAction[]) getParentPoint().getChildren(BKnxDateAction.class);


      // At most one date action is added; if any exists nothing changes.
      if(a.length > 0){
          return;
      }

      //a date
      BKnxDateAction dateAction = new BKnxDateAction();
      // The action parameter is an absolute time value.
      dateAction.setParameterTypeSpec(BAbsTime.TYPE.getTypeSpec());
      getParentPoint().add("modifyDateAction", dateAction);
      lexiconizeSlotInPoint("modifyDateAction", "%lexicon(eibnetIp:modifyDateAction)%");

  }
  /**
   * create action on  string point
   */
  private void addTimeActions(){
      // Only an exact BStringPoint gets the time action, and at most one.
      if(getParentPoint().getType() != BStringPoint.TYPE){
          return;
      }

      BKnxTimeAction[] a = (BKnxTimeAction[]) getParentPoint().getChildren(BKnxTimeAction.class);


      if(a.length > 0){
          return;
      }

      //a time
      BKnxTimeAction timeAction = new BKnxTimeAction();
      // The time action also takes an absolute time parameter.
      timeAction.setParameterTypeSpec(BAbsTime.TYPE.getTypeSpec());
      getParentPoint().add("modifyTimeAction", timeAction);
      lexiconizeSlotInPoint("modifyTimeAction", "%lexicon(eibnetIp:modifyTimeAction)%");
  }
  /**
   * Hard coded switch actions
   */
  private void addSwitchActions(){

      // Switch actions go only on an exact BBooleanPoint.
      if(getParentPoint().getType() != BBooleanPoint.TYPE){
          return;
      }
      // The four action kinds are checked separately, so a removed one is recreated without
      // duplicating the others.
      BKnxTriggerOnAction[] a = (BKnxTriggerOnAction[]) getParentPoint().getChildren(BKnxTriggerOnAction.class);
      BKnxTriggerOffAction[] b = (BKnxTriggerOffAction[]) getParentPoint().getChildren(BKnxTriggerOffAction.class);
      BKnxToggleAction[] c = (BKnxToggleAction[]) getParentPoint().getChildren(BKnxToggleAction.class);
      BKnxSetAction[] d = (BKnxSetAction[]) getParentPoint().getChildren(BKnxSetAction.class);

      if(a.length == 0){
          BKnxTriggerOnAction onAction = new BKnxTriggerOnAction();
          // The parameter type follows the type of the point's current value.
          onAction.setParameterTypeSpec(getParentPoint().getStatusValue().getValueValue().getType().getTypeSpec());
          getParentPoint().add("triggerOnAction", onAction);

          // display name depends on the data type
          switch(this.getDataType().getOrdinal()){
	          	case 1001:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.001.triggerOnAction)%");
	          		break;
	          	case 1002:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.002.triggerOnAction)%");
	          		break;
	          	case 1003:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.003.triggerOnAction)%");
	          		break;
	          	case 1004:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.004.triggerOnAction)%");
	          		break;
	          	case 1005:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.005.triggerOnAction)%");
	          		break;
	          	case 1006:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.006.triggerOnAction)%");
	          		break;
	          	case 1007:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.007.triggerOnAction)%");
	          		break;
	          	case 1008:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.008.triggerOnAction)%");
	          		break;
	          	case 1009:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.009.triggerOnAction)%");
	          		break;
	          	case 1010:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.010.triggerOnAction)%");
	          		break;
	          	case 1011:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.011.triggerOnAction)%");
	          		break;
	          	case 1012:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.012.triggerOnAction)%");
	          		break;
	          	case 1013:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.013.triggerOnAction)%");
	          		break;
	          	case 1014:
	          		lexiconizeSlotInPoint("triggerOnAction", "%lexicon(eibnetIp:dpt1.014.triggerOnAction)%");
	          		break;
          }
      }

      if(b.length == 0){
          BKnxTriggerOffAction offAction = new BKnxTriggerOffAction();
          offAction.setParameterTypeSpec(getParentPoint().getStatusValue().getValueValue().getType().getTypeSpec());
          getParentPoint().add("triggerOffAction", offAction);
          // Same ordinal-to-key mapping as for the trigger on action, with the triggerOffAction
          // suffix.
          switch(this.getDataType().getOrdinal()){
		          	case 1001:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.001.triggerOffAction)%");
		          		break;
		          	case 1002:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.002.triggerOffAction)%");
		          		break;
		          	case 1003:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.003.triggerOffAction)%");
		          		break;
		          	case 1004:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.004.triggerOffAction)%");
		          		break;
		          	case 1005:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.005.triggerOffAction)%");
		          		break;
		          	case 1006:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.006.triggerOffAction)%");
		          		break;
		          	case 1007:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.007.triggerOffAction)%");
		          		break;
		          	case 1008:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.008.triggerOffAction)%");
		          		break;
		          	case 1009:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.009.triggerOffAction)%");
		          		break;
		          	case 1010:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.010.triggerOffAction)%");
		          		break;
		          	case 1011:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.011.triggerOffAction)%");
		          		break;
		          	case 1012:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.012.triggerOffAction)%");
		          		break;
		          	case 1013:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.013.triggerOffAction)%");
		          		break;
		          	case 1014:
		          		lexiconizeSlotInPoint("triggerOffAction", "%lexicon(eibnetIp:dpt1.014.triggerOffAction)%");
		          		break;
	          }
      }

      if(c.length == 0){
          BKnxToggleAction switchAction = new BKnxToggleAction();
          switchAction.setParameterTypeSpec(getParentPoint().getStatusValue().getValueValue().getType().getTypeSpec());
          getParentPoint().add("toggleAction", switchAction);
          // Same ordinal-to-key mapping, with the toggleAction suffix.
          switch(this.getDataType().getOrdinal()){
          	case 1001:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.001.toggleAction)%");
          		break;
          	case 1002:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.002.toggleAction)%");
          		break;
          	case 1003:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.003.toggleAction)%");
          		break;
          	case 1004:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.004.toggleAction)%");
          		break;
          	case 1005:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.005.toggleAction)%");
          		break;
          	case 1006:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.006.toggleAction)%");
          		break;
          	case 1007:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.007.toggleAction)%");
          		break;
          	case 1008:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.008.toggleAction)%");
          		break;
          	case 1009:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.009.toggleAction)%");
          		break;
          	case 1010:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.010.toggleAction)%");
          		break;
          	case 1011:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.011.toggleAction)%");
          		break;
          	case 1012:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.012.toggleAction)%");
          		break;
          	case 1013:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.013.toggleAction)%");
      		break;
          	case 1014:
          		lexiconizeSlotInPoint("toggleAction", "%lexicon(eibnetIp:dpt1.014.toggleAction)%");
      		break;
          
          }
      }

      if(d.length == 0){
          BKnxSetAction setAction = new BKnxSetAction();
          setAction.setParameterTypeSpec(getParentPoint().getStatusValue().getValueValue().getType().getTypeSpec());
          // The slot is named set and takes its display name from the setAction key for the same
          // ordinal.
          getParentPoint().add("set", setAction);
          switch(this.getDataType().getOrdinal()){
	          	case 1001:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.001.setAction)%");
	          		break;
	          	case 1002:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.002.setAction)%");
	          		break;
	          	case 1003:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.003.setAction)%");
	          		break;
	          	case 1004:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.004.setAction)%");
	          		break;
	          	case 1005:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.005.setAction)%");
	          		break;
	          	case 1006:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.006.setAction)%");
	          		break;
	          	case 1007:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.007.setAction)%");
	          		break;
	          	case 1008:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.008.setAction)%");
	          		break;
	          	case 1009:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.009.setAction)%");
	          		break;
	          	case 1010:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.010.setAction)%");
	          		break;
	          	case 1011:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.011.setAction)%");
	          		break;
	          	case 1012:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.012.setAction)%");
	          		break;
	          	case 1013:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.013.setAction)%");
		      		break;
	          	case 1014:
	          		lexiconizeSlotInPoint("set", "%lexicon(eibnetIp:dpt1.014.setAction)%");
		      		break;
          }
      }

  }
/**
 * Hard coded switch control actions
 */
private void addSwitchControlActions(){

  // Switch control actions also need an exact BBooleanPoint.
  if(getParentPoint().getType() != BBooleanPoint.TYPE){
      return;
  }
  // Three action kinds, on, off and auto, each added only if missing.
  BKnxSwitchControlOnAction[] a = (BKnxSwitchControlOnAction[]) getParentPoint().getChildren(BKnxSwitchControlOnAction.class);
  BKnxSwitchControlOffAction[] b = (BKnxSwitchControlOffAction[]) getParentPoint().getChildren(BKnxSwitchControlOffAction.class);
  BKnxSwitchControlAutoAction[] c = (BKnxSwitchControlAutoAction[]) getParentPoint().getChildren(BKnxSwitchControlAutoAction.class);

  if(a.length == 0){
      BKnxSwitchControlOnAction switchAction = new BKnxSwitchControlOnAction();
      switchAction.setParameterTypeSpec(getParentPoint().getStatusValue().getValueValue().getType().getTypeSpec());
      getParentPoint().add("switchControlOnAction", switchAction);
      // Ordinal 2003, for example, gives key dpt2.003.switchControlOnAction; ordinals outside 2001
      // to 2012 leave the slot name as displayed.
      switch(this.getDataType().getOrdinal()){
      	case 2001:
      		lexiconizeSlotInPoint("switchControlOnAction", "%lexicon(eibnetIp:dpt2.001.switchControlOnAction)%");
      		break;
      	case 2002:
      		lexiconizeSlotInPoint("switchControlOnAction", "%lexicon(eibnetIp:dpt2.002.switchControlOnAction)%");
      		break;
      	case 2003:
      		lexiconizeSlotInPoint("switchControlOnAction", "%lexicon(eibnetIp:dpt2.003.switchControlOnAction)%");
      		break;
      	case 2004:
      		lexiconizeSlotInPoint("switchControlOnAction", "%lexicon(eibnetIp:dpt2.004.switchControlOnAction)%");
      		break;
      	case 2005:
      		lexiconizeSlotInPoint("switchControlOnAction", "%lexicon(eibnetIp:dpt2.005.switchControlOnAction)%");
      		break;
      	case 2006:
      		lexiconizeSlotInPoint("switchControlOnAction", "%lexicon(eibnetIp:dpt2.006.switchControlOnAction)%");
      		break;
      	case 2007:
      		lexiconizeSlotInPoint("switchControlOnAction", "%lexicon(eibnetIp:dpt2.007.switchControlOnAction)%");
      		break;
      	case 2008:
      		lexiconizeSlotInPoint("switchControlOnAction", "%lexicon(eibnetIp:dpt2.008.switchControlOnAction)%");
      		break;
      	case 2009:
      		lexiconizeSlotInPoint("switchControlOnAction", "%lexicon(eibnetIp:dpt2.009.switchControlOnAction)%");
      		break;
      	case 2010:
      		lexiconizeSlotInPoint("switchControlOnAction", "%lexicon(eibnetIp:dpt2.010.switchControlOnAction)%");
      		break;
      	case 2011:
      		lexiconizeSlotInPoint("switchControlOnAction", "%lexicon(eibnetIp:dpt2.011.switchControlOnAction)%");
      		break;
      	case 2012:
      		lexiconizeSlotInPoint("switchControlOnAction", "%lexicon(eibnetIp:dpt2.012.switchControlOnAction)%");
      		break;
      }
  }

  if(b.length == 0){
      BKnxSwitchControlOffAction switchAction = new BKnxSwitchControlOffAction();
      switchAction.setParameterTypeSpec(getParentPoint().getStatusValue().getValueValue().getType().getTypeSpec());
      getParentPoint().add("switchControlOffAction", switchAction);
      // Same ordinal-to-key mapping with the switchControlOffAction suffix.
      switch(this.getDataType().getOrdinal()){
      	case 2001:
      		lexiconizeSlotInPoint("switchControlOffAction", "%lexicon(eibnetIp:dpt2.001.switchControlOffAction)%");
      		break;
      	case 2002:
      		lexiconizeSlotInPoint("switchControlOffAction", "%lexicon(eibnetIp:dpt2.002.switchControlOffAction)%");
      		break;
      	case 2003:
      		lexiconizeSlotInPoint("switchControlOffAction", "%lexicon(eibnetIp:dpt2.003.switchControlOffAction)%");
      		break;
      	case 2004:
      		lexiconizeSlotInPoint("switchControlOffAction", "%lexicon(eibnetIp:dpt2.004.switchControlOffAction)%");
      		break;
      	case 2005:
      		lexiconizeSlotInPoint("switchControlOffAction", "%lexicon(eibnetIp:dpt2.005.switchControlOffAction)%");
      		break;
      	case 2006:
      		lexiconizeSlotInPoint("switchControlOffAction", "%lexicon(eibnetIp:dpt2.006.switchControlOffAction)%");
      		break;
      	case 2007:
      		lexiconizeSlotInPoint("switchControlOffAction", "%lexicon(eibnetIp:dpt2.007.switchControlOffAction)%");
      		break;
      	case 2008:
      		lexiconizeSlotInPoint("switchControlOffAction", "%lexicon(eibnetIp:dpt2.008.switchControlOffAction)%");
      		break;
      	case 2009:
      		lexiconizeSlotInPoint("switchControlOffAction", "%lexicon(eibnetIp:dpt2.009.switchControlOffAction)%");
      		break;
      	case 2010:
      		lexiconizeSlotInPoint("switchControlOffAction", "%lexicon(eibnetIp:dpt2.010.switchControlOffAction)%");
      		break;
      	case 2011:
      		lexiconizeSlotInPoint("switchControlOffAction", "%lexicon(eibnetIp:dpt2.011.switchControlOffAction)%");
      		break;
      	case 2012:
      		lexiconizeSlotInPoint("switchControlOffAction", "%lexicon(eibnetIp:dpt2.012.switchControlOffAction)%");
      		break;
      }
  }

  if(c.length == 0){
      BKnxSwitchControlAutoAction switchAction = new BKnxSwitchControlAutoAction();
      switchAction.setParameterTypeSpec(getParentPoint().getStatusValue().getValueValue().getType().getTypeSpec());
      getParentPoint().add("switchControlAutoAction", switchAction);
      // Same ordinal-to-key mapping with the switchControlAutoAction suffix.
      switch(this.getDataType().getOrdinal()){
      	case 2001:
      		lexiconizeSlotInPoint("switchControlAutoAction", "%lexicon(eibnetIp:dpt2.001.switchControlAutoAction)%");
      		break;
      	case 2002:
      		lexiconizeSlotInPoint("switchControlAutoAction", "%lexicon(eibnetIp:dpt2.002.switchControlAutoAction)%");
      		break;
      	case 2003:
      		lexiconizeSlotInPoint("switchControlAutoAction", "%lexicon(eibnetIp:dpt2.003.switchControlAutoAction)%");
      		break;
      	case 2004:
      		lexiconizeSlotInPoint("switchControlAutoAction", "%lexicon(eibnetIp:dpt2.004.switchControlAutoAction)%");
      		break;
      	case 2005:
      		lexiconizeSlotInPoint("switchControlAutoAction", "%lexicon(eibnetIp:dpt2.005.switchControlAutoAction)%");
      		break;
      	case 2006:
      		lexiconizeSlotInPoint("switchControlAutoAction", "%lexicon(eibnetIp:dpt2.006.switchControlAutoAction)%");
      		break;
      	case 2007:
      		lexiconizeSlotInPoint("switchControlAutoAction", "%lexicon(eibnetIp:dpt2.007.switchControlAutoAction)%");
      		break;
      	case 2008:
      		lexiconizeSlotInPoint("switchControlAutoAction", "%lexicon(eibnetIp:dpt2.008.switchControlAutoAction)%");
      		break;
      	case 2009:
      		lexiconizeSlotInPoint("switchControlAutoAction", "%lexicon(eibnetIp:dpt2.009.switchControlAutoAction)%");
      		break;
      	case 2010:
      		lexiconizeSlotInPoint("switchControlAutoAction", "%lexicon(eibnetIp:dpt2.010.switchControlAutoAction)%");
      		break;
      	case 2011:
      		lexiconizeSlotInPoint("switchControlAutoAction", "%lexicon(eibnetIp:dpt2.011.switchControlAutoAction)%");
      		break;
      	case 2012:
      		lexiconizeSlotInPoint("switchControlAutoAction", "%lexicon(eibnetIp:dpt2.012.switchControlAutoAction)%");
      		break;
      }
  }

}
  private void addCounterActions(){
      // Counter actions need an exact BNumericPoint; each of the four is added only if missing and
      // gets a fixed display name, whatever the ordinal.
      if(getParentPoint().getType() != BNumericPoint.TYPE){
          return;
      }
      BKnxCounterIncrementAction[] a = (BKnxCounterIncrementAction[]) getParentPoint().getChildren(BKnxCounterIncrementAction.class);
      BKnxCounterDecrementAction[] b = (BKnxCounterDecrementAction[]) getParentPoint().getChildren(BKnxCounterDecrementAction.class);
      BKnxCounterResetAction[] c = (BKnxCounterResetAction[]) getParentPoint().getChildren(BKnxCounterResetAction.class);
      BKnxCounterPresetAction[] d = (BKnxCounterPresetAction[]) getParentPoint().getChildren(BKnxCounterPresetAction.class);

      if(a.length == 0){
          BKnxCounterIncrementAction incAction = new BKnxCounterIncrementAction();
          // Parameters follow the type of the numeric point's current value.
          incAction.setParameterTypeSpec(getParentPoint().getStatusValue().getValueValue().getType().getTypeSpec());
          getParentPoint().add("incrementAction", incAction);
          lexiconizeSlotInPoint("incrementAction", "%lexicon(eibnetIp:incrementAction)%");
      }

      if(b.length == 0){
          BKnxCounterDecrementAction decAction = new BKnxCounterDecrementAction();
          decAction.setParameterTypeSpec(getParentPoint().getStatusValue().getValueValue().getType().getTypeSpec());
          getParentPoint().add("decrementAction", decAction);
          lexiconizeSlotInPoint("decrementAction", "%lexicon(eibnetIp:decrementAction)%");
      }

      if(c.length == 0){
          BKnxCounterResetAction resetAction = new BKnxCounterResetAction();
          resetAction.setParameterTypeSpec(getParentPoint().getStatusValue().getValueValue().getType().getTypeSpec());
          getParentPoint().add("resetCountAction", resetAction);
          lexiconizeSlotInPoint("resetCountAction", "%lexicon(eibnetIp:resetCountAction)%");
      }

      if(d.length == 0){
          BKnxCounterPresetAction presetAction = new BKnxCounterPresetAction();
          presetAction.setParameterTypeSpec(getParentPoint().getStatusValue().getValueValue().getType().getTypeSpec());
          getParentPoint().add("presetCountAction", presetAction);
          lexiconizeSlotInPoint("presetCountAction", "%lexicon(eibnetIp:presetCountAction)%");
      }
  }
  
  /**
   * The base versions of these actions only print to the console. The boolean, numeric and string
   * proxies override the actions of their data types and send them on the bus.
   */
  public void doTriggerOnAction(Context cx){
      // These base handlers print to standard output only; the data type subclasses override the
      // ones they support.
      System.out.println("default doTriggerOnAction");
  }

  public void doTriggerOffAction(Context cx){
      System.out.println("default doTriggerOffAction");
  }

  public void doToggleAction(Context cx){
      System.out.println("default doTriggerOffAction");
  }

  public void doSwitchControlOnAction(Context cx){
      System.out.println("default doSwitchControlOnAction");
  }

  public void doSwitchControlOffAction(Context cx){
      System.out.println("default doSwitchControlOffAction");
  }

  public void doSwitchControlAutoAction(Context cx){
      System.out.println("default doSwitchControlAutoAction");
  }

  public void doStepUpAction(Context cx){
      System.out.println("default doStepUpAction");
  }

  public void doStepDownAction(Context cx){
      System.out.println("default doStepDownAction");
  }

  public void doStepBreakAction(Context cx){
      System.out.println("default doStepBreakAction");
  }
  /**
   * The value argument is ignored in the base versions.
   */
  public void doIncrementCount(BValue val, Context cx){
      System.out.println("default doIncrementCount");
  }
  public void doDecrementCount(BValue val, Context cx){
      System.out.println("default doDecrementCount");
  }
  public void doResetCount(Context cx){
      System.out.println("default doResetCount");
  }
  public void doPresetCount(BValue val, Context cx){
      System.out.println("default doPresetCount");
  }
  public void doSet(BValue val, Context cx){
      System.out.println("default doSet");
  }
  public void doModifyDate(BValue val, Context cx){
      System.out.println("default doModifyDate");
  }
  public void doModifyTime(BValue val, Context cx){
      System.out.println("default doModifyTime");
  }

  private void lexiconizeSlotInPoint(String slotName, String newDisplayName){
      BComponent point = getParentPoint();
      // Display names live in the point's displayNames slot; when it is absent an empty name map
      // is added first, with flag value 261 as given.
      BNameMap displayNames = (BNameMap) point.get("displayNames");
      if(displayNames == null){
          displayNames = BNameMap.NULL;
          point.add("displayNames", displayNames, 261);
      }
      // BNameMap.make returns a new map with the entry added or replaced, so calling this twice
      // for the same slot keeps the later name; the result must be set back on the point.
      displayNames = BNameMap.make(displayNames, slotName, newDisplayName);
      point.set("displayNames", displayNames);
  }
  private void lexiconizeWritableActions(){
    // Only the first matching writable kind is renamed; read-only points and other types are left
    // unchanged.
    BControlPoint point = getParentPoint();
    if(point instanceof BNumericWritable){
        lexiconizeSlotInPoint(BNumericWritable.emergencyOverride.getName(), "%lexicon(eibnetIp:numeric.emergencyOverride)%");
        lexiconizeSlotInPoint(BNumericWritable.emergencyAuto.getName(), "%lexicon(eibnetIp:numeric.emergencyAuto)%");
        lexiconizeSlotInPoint(BNumericWritable.override.getName(), "%lexicon(eibnetIp:numeric.override)%");
        lexiconizeSlotInPoint(BNumericWritable.auto.getName(), "%lexicon(eibnetIp:numeric.auto)%");
        lexiconizeSlotInPoint(BNumericWritable.set.getName(), "%lexicon(eibnetIp:numeric.set)%");
    } else if(point instanceof BStringWritable){
        lexiconizeSlotInPoint(BStringWritable.emergencyOverride.getName(), "%lexicon(eibnetIp:string.emergencyOverride)%");
        lexiconizeSlotInPoint(BStringWritable.emergencyAuto.getName(), "%lexicon(eibnetIp:string.emergencyAuto)%");
        lexiconizeSlotInPoint(BStringWritable.override.getName(), "%lexicon(eibnetIp:string.override)%");
        lexiconizeSlotInPoint(BStringWritable.auto.getName(), "%lexicon(eibnetIp:string.auto)%");
        lexiconizeSlotInPoint(BStringWritable.set.getName(), "%lexicon(eibnetIp:string.set)%");
    } else if(point instanceof BEnumWritable){
        lexiconizeSlotInPoint(BEnumWritable.emergencyOverride.getName(), "%lexicon(eibnetIp:enum.emergencyOverride)%");
        lexiconizeSlotInPoint(BEnumWritable.emergencyAuto.getName(), "%lexicon(eibnetIp:enum.emergencyAuto)%");
        lexiconizeSlotInPoint(BEnumWritable.override.getName(), "%lexicon(eibnetIp:enum.override)%");
        lexiconizeSlotInPoint(BEnumWritable.auto.getName(), "%lexicon(eibnetIp:enum.auto)%");
        lexiconizeSlotInPoint(BEnumWritable.set.getName(), "%lexicon(eibnetIp:enum.set)%");
    } else if(point instanceof BBooleanWritable){
        // Boolean writables have active, inactive and emergency variants instead of override, so
        // their list of names differs from the other three kinds.
        lexiconizeSlotInPoint(BBooleanWritable.emergencyActive.getName(), "%lexicon(eibnetIp:boolean.emergencyActive)%");
        lexiconizeSlotInPoint(BBooleanWritable.emergencyInactive.getName(), "%lexicon(eibnetIp:boolean.emergencyInactive)%");
        lexiconizeSlotInPoint(BBooleanWritable.emergencyAuto.getName(), "%lexicon(eibnetIp:boolean.emergencyAuto)%");
        lexiconizeSlotInPoint(BBooleanWritable.active.getName(), "%lexicon(eibnetIp:boolean.active)%");
        lexiconizeSlotInPoint(BBooleanWritable.inactive.getName(), "%lexicon(eibnetIp:boolean.inactive)%");
        lexiconizeSlotInPoint(BBooleanWritable.auto.getName(), "%lexicon(eibnetIp:boolean.auto)%");
        lexiconizeSlotInPoint(BBooleanWritable.set.getName(), "%lexicon(eibnetIp:boolean.set)%");
    }
}
  /**
   * True only while this extension holds a poll scheduler subscription; readSubscribed sets it,
   * readUnsubscribed clears it, and single polls never touch it.
   */
  boolean pollSubscribed  = false;
  
  /**
   * Supplies localized text, such as the postWriteFail message used in write.
   */
  static Lexicon lex = Lexicon.make(BKnxProxyExt.class);
  /**
   * Previous status used by changed to find transitions; started replaces this default with the
   * actual status.
   */
  BStatus oldStatus = BStatus.DEFAULT;
}
