package com.tridium.remoteVideo;

import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.session.Fox;
import com.tridium.fox.session.FoxCircuit;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.session.InvalidCommandException;
import com.tridium.fox.sys.BFoxChannel;
import com.tridium.fox.sys.LocalizableExceptionTranslator;
import com.tridium.videoDriver.event.BIVideoEventProvider;
import com.tridium.videoDriver.event.BVideoEventRecall;
import com.tridium.videoDriver.videoStream.BIVideoSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.driver.ping.BPingMonitor;
import javax.baja.driver.util.BAbstractPollService;
import javax.baja.io.ValueDocDecoder;
import javax.baja.io.ValueDocEncoder;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.security.BPermissions;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * FoxChannel support for transfer of BIVideoSource containers.
 */
public class BRemoteVideoChannel extends BFoxChannel {
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BRemoteVideoChannel.class);

///////////////////////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////////////////////

    public BRemoteVideoChannel()
    {
        super(CHANNEL_NAME);
    }

    protected boolean useSharedKeyEncryption()
    {
        return true;
    }

    Context makeRemoteEncryptionContext(Context baseContext, boolean outgoing)
    {
        return makeEncryptionContext(baseContext, outgoing);
    }

///////////////////////////////////////////////////////////////////////////
// Event Recall
///////////////////////////////////////////////////////////////////////////

    /**
     * Get the remote station's event recaller.
     * The station ord is taken from a camera, and recall ord is returned.
     * This is the client method which calls doGetEventRecaller().
     * @return a station ord (i.e. station:|slot:/...) which resolves to a BVideoEventRecall,
     * or null on error.
     */
    public BOrd doGetEventRecaller(BOrd driverVideoSourceOrdInItsStation) throws Exception
    {
        if (log.isTraceOn())
        {
            log.trace("doGetEventRecaller - driverVideoSourceOrdInItsStation = " + driverVideoSourceOrdInItsStation);
        }

        FoxRequest req = makeRequest(CMD_EVENT_RECALLER_ORD);
        req.add(PARAM_DRIVER_VIDEO_SOURCE_ORD, driverVideoSourceOrdInItsStation.toString());

        if(isTraceOn())
        {
            trace("r:" + PARAM_DRIVER_VIDEO_SOURCE_ORD);
            req.dump();
        }

        FoxResponse rsp = sendSync(req);
        int errorCode = rsp.getInt(ERROR, -1);

        if(errorCode != -1)
        {
            return null;
        }
        String eventProviderOrdString = rsp.getString(PARAM_DRIVER_VIDEO_SOURCE_ORD, null);
        if (eventProviderOrdString == null)
        {
            return null;
        }

        if (eventProviderOrdString.startsWith("station:|"))
        {
            return BOrd.make(eventProviderOrdString);
        } else {
          return BOrd.make("station:|" + eventProviderOrdString);
        }
    }

    /**
     * Get the remote station's event recaller.
     * This is the server method which receives requests.
     * @param request the fox request.
     * @return the fox response.
     */
    public FoxResponse doGetEventRecaller(FoxRequest request) throws Exception
    {
        if (log.isTraceOn())
        {
            log.trace("doGetEventRecaller");
        }
        FoxResponse resp = new FoxResponse(request);

        BOrd ord = BOrd.make(request.getString(PARAM_DRIVER_VIDEO_SOURCE_ORD));

        // Resolve the ord in the context of the station,
        // starting at its root.
        if (log.isTraceOn())
        {
            log.trace("doGetEventRecaller - resolving ord = " + ord);
        }
        BObject resolvedVideoSource = ord.get(Sys.getStation());

        // Make sure the resolved obj is a video event provider.
        if (resolvedVideoSource instanceof BIVideoEventProvider)
        {
            // The resolved object was a BIVideoEventProvider.
            if (log.isTraceOn())
            {
                log.trace("doGetEventRecaller - ord resolves to a BIVideoEventProvider - good");
            }
            BIVideoEventProvider eventProvider = (BIVideoEventProvider)resolvedVideoSource;
            BVideoEventRecall eventRecallComponent = eventProvider.getEventRecaller();

            if (eventRecallComponent != null)
            {
                // The provider has an event recaller - good.
                resp.add(PARAM_DRIVER_VIDEO_SOURCE_ORD, eventRecallComponent.getSlotPathOrd().toString());
                return resp;
            } else {
                if (log.isTraceOn())
                {
                    log.trace("doGetEventRecaller - error - the resolved BIVideoEventProvider's getEventRecaller() method returns null");
                }
                return foxErrorRsp(resp, ERROR_NO_EVENT_RECALL_SUPPORT);
            }
        }
        // The resolved object is not a video event provider.
        if (log.isTraceOn())
        {
            log.trace("doGetEventRecaller - error - the resolved object does not implement BIVideoEventProvider");
        }
        return foxErrorRsp(resp, ERROR_VIDEO_SOURCE_NOT_BI_EVENT_PROVIDER);
    }

///////////////////////////////////////////////////////////////////////////
// Handle Ord for Remote Video Source
///////////////////////////////////////////////////////////////////////////

    /**
     * Get the remote station's video source handle ord.
     * The camera ord string is used.
     * This is the client method which calls doGetCameraHandleOrd().
     * @return a handle ord of the remote video source, or null on error.
     */
    public BOrd doGetCameraHandleOrd(BOrd driverVideoSourceOrdInItsStation) throws Exception
    {
        if (log.isTraceOn())
        {
            log.trace("doGetCameraHandleOrd - driverVideoSourceOrdInItsStation = " + driverVideoSourceOrdInItsStation);
        }

        FoxRequest req = makeRequest(CMD_REMOTE_HANDLE_ORD);
        req.add(PARAM_DRIVER_VIDEO_SOURCE_ORD, driverVideoSourceOrdInItsStation.toString());

        if(isTraceOn())
        {
            trace("r:" + PARAM_DRIVER_VIDEO_SOURCE_ORD);
            req.dump();
        }

        FoxResponse rsp = sendSync(req);
        int errorCode = rsp.getInt(ERROR, -1);

        if(errorCode != -1)
        {
            return null;
        }
        String videoSourceHandleOrd = rsp.getString(PARAM_DRIVER_VIDEO_SOURCE_ORD, null);
        if (videoSourceHandleOrd == null)
        {
            return null;
        }

        return BOrd.make(videoSourceHandleOrd);
    }

    /**
     * Get the remote station's video source handle ord.
     * This is the server method which receives requests.
     * @param request the fox request.
     * @return the fox response.
     */
    public FoxResponse doGetCameraHandleOrd(FoxRequest request) throws Exception
    {
        if (log.isTraceOn())
        {
            log.trace("doGetCameraHandleOrd");
        }
        FoxResponse resp = new FoxResponse(request);

        BOrd ord = BOrd.make(request.getString(PARAM_DRIVER_VIDEO_SOURCE_ORD));

        // Resolve the ord in the context of the station,
        // starting at its root.
        if (log.isTraceOn())
        {
            log.trace("doGetCameraHandleOrd - resolving ord = " + ord);
        }
        BObject resolvedVideoSource = ord.get(Sys.getStation());

        // Make sure the resolved obj is a component.
        if (resolvedVideoSource instanceof BComponent)
        {
            // The resolved object was a BComponent.
            if (log.isTraceOn())
            {
                log.trace("doGetCameraHandleOrd - ord resolves to a BComponent - good");
            }
            BOrd handleOrd = ((BComponent)resolvedVideoSource).getHandleOrd();

            if (handleOrd != null)
            {
                // The resolved object's handle ord good.
                resp.add(PARAM_DRIVER_VIDEO_SOURCE_ORD, handleOrd.toString());
                return resp;
            } else {
                if (log.isTraceOn())
                {
                    log.trace("doGetCameraHandleOrd - error - the resolved video source's getHandleOrd() method returns null");
                }
                return foxErrorRsp(resp, ERROR_VIDEO_SOURCE_HAS_NO_HANDLE_ORD_IMPOSSIBLE);
            }
        }
        // The resolved object is not a component.
        if (log.isTraceOn())
        {
            log.trace("doGetCameraHandleOrd - error - the resolved object is not a BComponent");
        }
        return foxErrorRsp(resp, ERROR_ORD_NOT_COMPONENT);
    }

    /**
     * Calls into the server. Gets the remote video source and its ancestry
     * decoded into a BRemoteVideoSource container.
     *
     * @param driverVideoSourceOrdInItsStation
     * @return BRemoteVideoSource container program object, or null on error
     * @throws Exception
     */
    public BRemoteVideoSource getNetworkForDriverVideoSource(BOrd driverVideoSourceOrdInItsStation) throws Exception
    {
        FoxRequest req = makeRequest(CMD_GET_NETWORK_FOR_VIDEO_SOURCE);
        req.add(PARAM_DRIVER_VIDEO_SOURCE_ORD, driverVideoSourceOrdInItsStation.toString());

        if(isTraceOn())
        {
            trace("c:"+PARAM_DRIVER_VIDEO_SOURCE_ORD);
            req.dump();
        }

        FoxResponse resp = sendSync(req);

        int errorCode = resp.getInt(ERROR, 0);
        if( errorCode == 0 )
        {
            byte[] bogBytes = resp.getBlob(PARAM_DRIVER_VIDEO_SOURCE_NET);

            //
            // Decode the bog payload
            //
            ByteArrayInputStream bin = new ByteArrayInputStream(bogBytes);
            ValueDocDecoder bogDecoder = new ValueDocDecoder(bin, makeRemoteEncryptionContext(null, false));

            // The container
            BRemoteVideoSource container = (BRemoteVideoSource)bogDecoder.decodeDocument();

            // Now get the slot path ord and handle ord of the requested BIVideoSource.
            BOrd cameraSlotPathOrd = BOrd.make(resp.getString(PARAM_DRIVER_VIDEO_SOURCE_SLOT_PATH_ORD));
            BOrd cameraHandleOrd =  BOrd.make(resp.getString(PARAM_DRIVER_VIDEO_SOURCE_HANDLE_ORD));

            // Place the ord for resolution in the dynamic container.
            container.setCameraOrd(cameraSlotPathOrd);
            container.setCameraHandleOrd(cameraHandleOrd);

            return container;
        }
        return null;
    }

    /**
     * No pings and no polling, for cameras...
     */
    protected void disablePingingAndPolling(BComponent root)
    {
        SlotCursor sc = root.getSlots();
        while (sc.nextObject())
        {
            BObject next = sc.get();
            if (next instanceof BPingMonitor)
            {
                BPingMonitor pingMonitor = (BPingMonitor) next;
                pingMonitor.setPingEnabled(false);
            }
            if (next instanceof BAbstractPollService)
            {
                BAbstractPollService pollService = (BAbstractPollService) next;
                pollService.setPollEnabled(false);
            }
            if (next instanceof BComponent)
            {
                disablePingingAndPolling((BComponent) next);
            }
        }
    }

    /**
     * This function is the server-side function to get a component up the ancestry tree.
     * It walks the tree from the remote station, generates a bog from the component going up the ancestry tree,
     * then sends it back to client.
     * @param request
     * @return
     */
    public FoxResponse getNetworkForDriverVideoSource(FoxRequest request) throws Exception
    {
        FoxResponse resp = new FoxResponse(request);

        String ordString = request.getString(PARAM_DRIVER_VIDEO_SOURCE_ORD);
        if (!ordString.startsWith("station:|"))
        {
            ordString = "station:|" + ordString;
        }
        BOrd ord = BOrd.make(ordString);

        // Resolve the ord in the context of the station,
        // starting at its root.
        BObject resolvedObject;
        try {
            resolvedObject = ord.get(Sys.getStation());
        }
        catch (UnresolvedException ue)
        {
            // The error indicates that the video source wasn't found.
            throw new LocalizableRuntimeException("videoDriver",
                            "RemoteVideo.RemoteStation.Camera.Unresolved",
                            new Object[]{ord, Sys.getStation().getStationName()});
        }

        if (log.isTraceOn())
        {
            log.trace("getNetworkForDriverVideoSource");
        }

        if (resolvedObject instanceof BIVideoSource)
        {
            if (log.isTraceOn())
            {
                log.trace("Calling foxNetForVideoSource. ord=" + ord);
            }
            return foxNetForVideoSource(resp, (BIVideoSource)resolvedObject);
        }

        //
        // The resolved object is not a driver video source.  Too bad.
        //
        if (log.isTraceOn())
        {
            log.trace("getNetworkForDriverVideoSource - Error - Ord did not resolve to a BIVideoSource. ord=" + ord);
        }
        return foxErrorRsp(resp, ERROR_ORD_NOT_VIDEO_SOURCE);
    }

    /**
     * Construct fox network for video source.  And test if the video source
     * is of the appropriate value.
     * @param resp
     * @param videoSrc video source
     * @return
     */
    protected FoxResponse foxNetForVideoSource(FoxResponse resp, BIVideoSource videoSrc) throws Exception
    {
        if (videoSrc instanceof BComponent)
        {
            if (log.isTraceOn())
            {
                log.trace("foxNetForVideoSource - Calling foxNetForVideoSourceComponent");
            }
            return foxNetForVideoSourceComponent(resp, (BComponent)videoSrc);
        }
        else
        {
            //
            // The resolved video source is not a component.  Too bad.
            //
            if (log.isTraceOn())
            {
                log.trace("foxNetForVideoSource - Error - Resolved BIVideoSource object does not resolve to a BComponent");
            }
            return foxErrorRsp(resp, ERROR_VIDEO_SOURCE_NOT_UNDER_DRIVER_NETWORK);
        }
    }

    /**
     * The video source is a BComponent.
     * @param resp
     * @param videoSrcComponent the video source component
     * @return
     * @throws Exception
     */
    protected FoxResponse foxNetForVideoSourceComponent(FoxResponse resp, BComponent videoSrcComponent) throws Exception
    {
        if (log.isTraceOn())
        {
            log.trace("foxNetForVideoSourceComponent - Calling getAncestryStack");
        }
        Stack ancestryStack = getAncestryStack(videoSrcComponent);
        if (ancestryStack.size() > 0 && ancestryStack.peek() instanceof BDeviceNetwork)
        {
            if (log.isTraceOn())
            {
                log.trace("foxNetForVideoSourceComponent - Calling getBogOfVideoSourceAndAncestry");
            }
            return getBogOfVideoSourceAndAncestry(resp, ancestryStack, videoSrcComponent);
        }
        else
        {
            //
            // The resolved object is a BIVideoSource, but not under a driver network.  Too bad.
            //
            if (log.isTraceOn())
            {
                log.trace("foxNetForVideoSourceComponent - Error - Resolved BIVideoSource object is not located under a driver network");
            }
            return foxErrorRsp(resp, ERROR_VIDEO_SOURCE_NOT_UNDER_DRIVER_NETWORK);
        }
    }

    /**
     * Get bytes of stream of video source, and ancestry.
     * @param resp
     * @param ancestryStack part of ancestry
     * @param videoSrcComponent video source selected container component
     * @return
     */
    protected FoxResponse getBogOfVideoSourceAndAncestry(FoxResponse resp, Stack ancestryStack, BComponent videoSrcComponent)
        throws Exception
    {
        //
        // Here's where we write out the bog
        //
        ByteArrayOutputStream bogByteStream =  new ByteArrayOutputStream();

        if (log.isTraceOn())
        {
            log.trace("getBogOfVideoSourceAndAncestry - Allocating new RemoteVideoSourceBogEncoder");
        }
        RemoteVideoSourceBogEncoder bogEncoder = new RemoteVideoSourceBogEncoder(bogByteStream, makeRemoteEncryptionContext(null, true));

        if (log.isTraceOn())
        {
            log.trace("getBogOfVideoSourceAndAncestry - Calling encodeVideoSource");
        }
        bogEncoder.encodeVideoSource(ancestryStack, videoSrcComponent);
        bogEncoder.close();

        resp.add(PARAM_DRIVER_VIDEO_SOURCE_NET, bogByteStream.toByteArray());

        // The slot path ord of the video source.
        resp.add(PARAM_DRIVER_VIDEO_SOURCE_SLOT_PATH_ORD, videoSrcComponent.getSlotPathOrd().toString());

        // The handle ord of the video source.
        resp.add(PARAM_DRIVER_VIDEO_SOURCE_HANDLE_ORD, videoSrcComponent.getHandleOrd().toString());

        if (log.isTraceOn())
        {
            log.trace("getBogOfVideoSourceAndAncestry - success - returning resp to client");
        }
        return resp;
    }

    /**
     * Remove the dynamic slots of the component and, recursively, of all its child components.
     * @param comp - component at the root of the tree which will have its dynamic slots removed.
     */
    protected void removeAllDynamicSlots(BComponent comp)
    {
        comp.removeAll();
        BComponent[] childComponents = comp.getChildComponents();
        for (int i = 0; i < childComponents.length; i++)
        {
            removeAllDynamicSlots(childComponents[i]);
        }
    }

    /**
     * Get the component ancestors of the video source up to and including its driver network,
     * making stripped copies of each along the way.
     */
    protected Stack getSanitizedAncestryStack(BComponent videoSrcComponent)
    {
        Stack ancestryStack = new Stack();
        BComplex parent = videoSrcComponent.getParent();
        while (parent != null && !(parent instanceof BDeviceNetwork))
        {
            if (parent instanceof BComponent)
            {
                BComponent parentCopy = (BComponent)((BComponent)parent).newCopy(true);
                removeAllDynamicSlots(parentCopy);
                ancestryStack.push(parentCopy);
            }
            parent = parent.getParent();
        }

        if (parent != null && parent instanceof BDeviceNetwork)
        {
            BDeviceNetwork copyOfDriverVideoNetwork = (BDeviceNetwork)((BDeviceNetwork)parent).newCopy(true);
            removeAllDynamicSlots(copyOfDriverVideoNetwork);
            ancestryStack.push(copyOfDriverVideoNetwork);
        }

        return ancestryStack;
    }

    /**
     * Get the component ancestors of the video source up to and including its driver network.
     */
    protected Stack getAncestryStack(BComponent videoSrcComponent)
    {
        Stack ancestryStack = new Stack();
        BComplex parent = videoSrcComponent.getParent();
        while (parent != null && !(parent instanceof BDeviceNetwork))
        {
            if (parent instanceof BComponent)
            {
                ancestryStack.push(parent);
            }
            parent = parent.getParent();
        }

        if (parent != null && parent instanceof BDeviceNetwork)
        {
            ancestryStack.push(parent);
        }

        return ancestryStack;
    }

    /**
     * Put error code in response.
     */
    protected FoxResponse foxErrorRsp(FoxResponse resp, int errorCode)
    {
        resp.add(ERROR, errorCode);
        return resp;
    }

    /**
     * Invoke a remote method using FoxChannel.
     */
    public BValue remoteMethod(String ord, String methodName, BValue arg, boolean async) throws Exception
    {
        FoxRequest req = makeRequest(CMD_REMOTE_METHOD);
        req.add("ord", ord);
        req.add("method", methodName);
        if (arg != null)
            req.add("arg", ValueDocEncoder.marshal(arg));

        if (isTraceOn())
        {
            trace("c:remoteMethod");
            req.dump();
        }

        if (async)
        {
            sendAsync(req);
            return null;
        }

        FoxResponse resp = sendSync(req);
        BValue result = null;
        String resultStr = resp.getString("return", null);
        if (resultStr != null)
            result = ValueDocDecoder.unmarshal(resultStr, makeRemoteEncryptionContext(null, false));

        return result;
    }

    /**
     * Do a remote method invocation using the FoxChannel specific logic.
     */
    private FoxResponse remoteMethod(FoxMessage req) throws Exception
    {
        // parse inputs
        String ord = req.getString("ord");
        String methodName = req.getString("method");
        String argStr = req.getString("arg", null);

        // invoke the method
        OrdTarget t = BOrd.make(ord).resolve(Sys.getStation());
        BComponent target = t.getComponent();
        if (target == null)
            throw new UnresolvedException(ord);
        if (!target.getPermissions(getSessionContext()).has(BPermissions.ADMIN_INVOKE))
            throw new SecurityException("Permission denied: " + methodName + " on " + ord);

        Class targetClass = target.getClass();
        BValue arg = null;
        Method method = null;
        Object methodReturnValue =  null;

        if (argStr != null)
        {
            arg = ValueDocDecoder.unmarshal(argStr, makeRemoteEncryptionContext(null, false));
            Class argClass = arg.getClass();
            while (argClass != null)
            {
                try
                {
                    method = targetClass.getMethod(methodName, argClass);
                }
                catch (Exception e)
                {}

                argClass = argClass.getSuperclass();
            }

            if (method == null)
                throw new UnresolvedException("No public method " + methodName + "(" + arg.getClass().getName() + ")");

            methodReturnValue = method.invoke(target, arg);
        }
        else
        {
            method = targetClass.getMethod(methodName);
            if (method == null)
                throw new UnresolvedException("No public method " + methodName);

            methodReturnValue = method.invoke(target);
        }

        // prepare the response
        FoxResponse resp;
        if (req instanceof FoxRequest)
            resp = new FoxResponse((FoxRequest) req);
        else
            resp = new FoxResponse();
        if (methodReturnValue != null)
            if (methodReturnValue instanceof BValue)
                resp.add("return", ValueDocEncoder.marshal((BValue)methodReturnValue, makeRemoteEncryptionContext(null, true)));

        if (isTraceOn())
        {
            trace("s:remoteMethod");
            resp.dump();
        }
        return resp;
    }

    /**
     * The request handler.
     */
    public FoxResponse process(FoxRequest request) throws Throwable
    {
        String command = request.command;
        if (command == CMD_GET_NETWORK_FOR_VIDEO_SOURCE)
        {
            return getNetworkForDriverVideoSource(request);
        }
        else if (command == CMD_EVENT_RECALLER_ORD)
        {
            return doGetEventRecaller(request);
        }
        else if(command == CMD_REMOTE_HANDLE_ORD)
        {
            return doGetCameraHandleOrd(request);
        }
        else if(command == CMD_REMOTE_METHOD)
        {
            return remoteMethod(request);
        }

        throw new InvalidCommandException(command);
    }

    /**
     * Handle circuit opening.  A circuit handles a specific command.
     */
    public void circuitOpened(FoxCircuit circuit) throws Throwable
    {
        if (circuit.command == CMD_REMOTE_METHOD)
        {
            Throwable e = null;

            try
            {
                FoxMessage methodReq = circuit.readMessage();
                FoxResponse methodRsp = remoteMethod(methodReq);
                circuit.writeMessage(methodRsp);
            }
            catch (InvocationTargetException ite)
            {
                Throwable targetException = ite.getTargetException();

                if(targetException == null)
                {
                    e = ite;
                }
                else if (targetException instanceof ActionInvokeException)
                {
                    e = ((ActionInvokeException)targetException).getCause();
                }
                else
                {
                  e = targetException;
                }
            }
            catch(Exception ex)
            {
                e = ex;
            }
            finally
            {
                if (e != null)
                {
                    if (log.isTraceOn())
                        log.trace("Unable to invoke remote method via circuit.", e);
                    circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
                }
            }
        }
        else
            super.circuitOpened(circuit);
    }

    /**
     * Invoke a remote method using FoxCircuit.
     * Adds parameter values for the remote side via marshalling, separated by the command.
     */
    public BValue remoteMethodViaCircuit(String ord, String methodName, BValue arg, boolean async) throws Exception
    {
        // prepare the request
        FoxRequest req = makeRequest(CMD_REMOTE_METHOD);
        req.add("ord", ord);
        req.add("method", methodName);
        if (arg != null) {
          // Encode the argument.
          req.add("arg", ValueDocEncoder.marshal(arg, makeRemoteEncryptionContext(null, true)));
        }

        if (isTraceOn())
        {
            trace("c:remoteMethodViaCircuit");
            req.dump();
        }

        if (async)
        {
            FoxCircuit c = openCircuit(CMD_REMOTE_METHOD); // Establish connection
            try
            {
                c.writeMessage(req); // Send message
            }
            finally
            {
                c.close();
            }
            return null;
        }

        FoxCircuit c = openCircuit(CMD_REMOTE_METHOD); // Establish connection
        FoxMessage resp;
        try
        {
            c.writeMessage(req);

            // Get the response and parse.
            resp = c.readMessage();
        }
        finally
        {
            c.close();
        }
        String exception = resp.getString("exception", null);
        if (exception != null)
        {
          throw exceptionTranslator.messageToException(resp);
        }

        // Decode and return the result.
        BValue result = null;
        String resultStr = resp.getString("return", null);
        if (resultStr != null)
            result = ValueDocDecoder.unmarshal(resultStr, makeRemoteEncryptionContext(null, false));

        return result;
    }

    protected Object foxMethodViaCircuitMonitor = new Object();

    /**
     * Translates remote station exception messages to localized exceptions.
     */
    public static LocalizableExceptionTranslator exceptionTranslator = new LocalizableExceptionTranslator();

    /**
     * The channel name.
     */
    public final static String CHANNEL_NAME = "remoteVideo";

    /**
     * Command - get the network of a video source.
     */
    public final static String CMD_GET_NETWORK_FOR_VIDEO_SOURCE = "cmdNet";

    /**
     * Command - get remote station's BVideoEventRecall.
     */
    public final static String CMD_EVENT_RECALLER_ORD = "cmdEventRecallerOrd";

    /**
     * Command - remote method invocation.
     */
    public final static String CMD_REMOTE_METHOD = "cmdRemoteMethod";

    /**
     * Command - check connectivity.
     */
    public final static String CMD_CHECK_CONNECTIVITY = "cmdCheckConnectivity";

    /**
     * Command - get remote station's video source handle.
     */
    public final static String CMD_REMOTE_HANDLE_ORD = "cmdRemoteHandleOrd";

    /**
     * Request parameter - remote video source slot path ord.
     */
    public final static String PARAM_DRIVER_VIDEO_SOURCE_SLOT_PATH_ORD = "spOrd";

    /**
     * Request parameter - remote video source handle ord.
     */
    public final static String PARAM_DRIVER_VIDEO_SOURCE_HANDLE_ORD = "hOrd";

    /**
     * Request parameter - camera ord.
     */
    public final static String PARAM_DRIVER_VIDEO_SOURCE_ORD = "pOrd";

    /**
     * Request parameter - retrieve action parameter.
     */
    public final static String PARAM_RETRIEVE_ACTION_PARAM = "pRetreiveActionParam";

    /**
     * Response parameter - Network for BRemoteVideoSource.
     */
    public final static String PARAM_DRIVER_VIDEO_SOURCE_NET = "pNet";

    /**
     * Request parameter - station name.
     */
    public final static String PARAM_NIAGARA_STATION_NAME = "pNiagaraStationName";

    /**
     * Request parameter - station name.
     */
    public final static String PARAM_REMOTE_STATION_NAME = "pRemoteStationName";

    /**
     * Response error parameter.
     */
    public final static String ERROR = "e";

    /**
     * Ord did not resolve to a BIVideoSource.
     */
    public final static int ERROR_ORD_NOT_VIDEO_SOURCE = 1;

    /**
     * Ord did not resolve to a BComponent.
     */
    public final static int ERROR_ORD_NOT_COMPONENT = 2;

    /**
     * Video source not under driver network.
     */
    public final static int ERROR_VIDEO_SOURCE_NOT_UNDER_DRIVER_NETWORK = 2;

    /**
     * Resolved object is not of type BIVideoEventProvider.
     */
    public final static int ERROR_VIDEO_SOURCE_NOT_BI_EVENT_PROVIDER = 3;

    /**
     * Resolved object's getEventRecaller() call returns null - no recall support.
     */
    public final static int ERROR_NO_EVENT_RECALL_SUPPORT = 4;

    /**
     * Unable to find remote video source.
     */
    public final static int ERROR_UNABLE_TO_FIND_REMOTE_VIDEO_SOURCE = 5;

    /**
     * Somehow the video source has no handle ord. This should be impossible.  Server problem.
     */
    public final static int ERROR_VIDEO_SOURCE_HAS_NO_HANDLE_ORD_IMPOSSIBLE = 6;

}
