/*
 * Android bound service that hosts the engine for every romId and relays its results to client
 * processes. onCreate starts a background HandlerThread and builds a thread pool, an EngineCore, a
 * PluginServer and an OverlayController, each of the last three sharing the one engineHandler.
 * Binder calls from clients forward commands to EngineCore or PluginServer. Messages posted to
 * engineHandler are turned by handlerCallback into EngineEvent objects, often after an
 * EngineRequest is registered with engineCore. notifyAllListeners delivers each event to the
 * callback lists stored per romId in callbackQueues, and onDestroy tears down what onCreate
 * started.
 */
package com.galtator.exsocket.engine;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.cipher.state.DecoderState;
import com.galtator.exsocket.CommandArgs;
import com.galtator.exsocket.DebugConfig;
import com.galtator.exsocket.EngineDataCallback;
import com.galtator.exsocket.EngineEvent;
import com.galtator.exsocket.EngineInterface;
import com.galtator.exsocket.PluginServer;
import com.galtator.exsocket.protocol.ProtocolMessage;
import com.galtator.exsocket.utils.IoUtils;
import com.galtator.exsocket.utils.LogUtils;
import com.galtator.exsocket.view.OverlayController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fields are public and filled in onCreate; binder methods and handler cases dereference
 * engineCore, socketServer and overlayController without null checks, so they rely on onCreate
 * having run first, which Android guarantees before onBind and onStartCommand.
 */
public class ExEngineService extends Service {
    public int state;
    public OverlayController overlayController;
    /**
     * Receives plug-in queries from queryPluginForResultWithArgs and posts its own messages to
     * engineHandler.
     */
    public PluginServer socketServer;
    public EngineCore engineCore;
    /**
     * Runs handlerCallback, so every engine message is handled one at a time, in posting order, on
     * this single thread.
     */
    public HandlerThread engineThread;
    /**
     * Fixed-size pool built in onCreate and used only through executeTask.
     */
    public ExecutorService executor;
    /**
     * The same handler is given to EngineCore, PluginServer and OverlayController, so their
     * results come back through handlerCallback on engineThread.
     */
    public Handler engineHandler;
    // romId -> registered callback lists
    public ConcurrentMap<Integer, ConcurrentLinkedQueue<RemoteCallbackList<EngineDataCallback>>> callbackQueues = new ConcurrentHashMap<>();

    /**
     * Application data directory plus "/osimg/socket/"; EngineCore and PluginServer both receive
     * it.
     */
    public String dataDirPath;

    /**
     * Returned from onBind, so its methods run on binder threads. Registration and unregistration
     * can therefore overlap with notifyAllListeners on engineThread, which is why the callback
     * lists are concurrent and each broadcast is synchronized.
     */
    public final EngineInterface.EngineStub binder = new EngineInterface.EngineStub() {
        // These three seeds are XORed into every output char of decode, so together with its
        // arguments they decide the result.
        public static long seedLong;
        public static int seedInt = 24811907;
        public static char seedChar;

        // Decodes an obfuscated string
        public static String decode(String data, String seed, char xorKey, int offset, String key) {
            // A null key or seed makes the clone calls below throw NullPointerException. Both
            // arrays are indexed up to 3 in the loop, so each needs at least four chars.
            char[] keyChars = key != null ? key.toCharArray() : null;
            char[] seedChars = seed != null ? seed.toCharArray() : null;
            char[] dataChars = data != null ? data.toCharArray() : null;
            // DecoderState.index and DecoderState.current are shared static fields written on
            // every step, so the lock keeps two threads from interleaving their loops.
            synchronized (DecoderState.lock) {
                // Working copies: state and carry are rewritten as the loop runs, and the caller's
                // strings stay untouched.
                char[] state = keyChars.clone();
                char[] carry = seedChars.clone();
                // xorKey changes only the first state char and offset only carry[2]. carry[2] is
                // the first carry read, since index 0 gives next = 2.
                state[0] = (char) (xorKey ^ state[0]);
                carry[2] += (char) offset;
                int length = dataChars.length;
                char[] out = new char[length];
                DecoderState.index = 0;
                while (DecoderState.index < length) {
                    int idx = DecoderState.index;
                    // For idx 0 this reads carry[2] and writes state[3] and carry[3]; for idx 1 it
                    // reads carry[3] and writes slot 0, so the four slots rotate through a
                    // multiply-with-carry step.
                    int next = (idx + 2) % 4;
                    int prev = (idx + 3) % 4;
                    char carryValue = carry[next];
                    // Example: state[0] = 2 and carryValue = 5 give (2 * 32718 + 5) % 65535 =
                    // 65441.
                    char mixed = (char) ((state[idx % 4] * 32718 + carryValue) % 65535);
                    DecoderState.current = mixed;
                    // The new carry is the quotient of the same product-plus-carry for slot prev,
                    // so later chars depend on all earlier steps.
                    carry[prev] = (char) ((state[prev] * 32718 + carryValue) / 65535);
                    state[prev] = mixed;
                    // The cast to char keeps only the low 16 bits of the XOR of the mixed value,
                    // the input char and the three seeds.
                    out[idx] = (char) (int) (mixed ^ dataChars[idx] ^ seedLong ^ seedInt ^ seedChar);
                    DecoderState.index = idx + 1;
                }
                return new String(out);
            }
        }

        @Override
        public void registerEngineDataCallback(int romId, EngineDataCallback callback) throws RemoteException {
            if (DebugConfig.debug) {
                LogUtils.debug("java-pub-server", "registerEngineDataCallback callback asBinder>>" + callback.asBinder().hashCode());
            }
            ConcurrentLinkedQueue<RemoteCallbackList<EngineDataCallback>> list = callbackQueues.get(romId);
            if (list == null) {
                list = new ConcurrentLinkedQueue<RemoteCallbackList<EngineDataCallback>>();
                // putIfAbsent settles a race between two first registrations for one romId: the
                // loser drops its new queue and adds to the winner's.
                ConcurrentLinkedQueue<RemoteCallbackList<EngineDataCallback>> existing = callbackQueues.putIfAbsent(romId, list);
                if (existing != null) {
                    list = existing;
                }
            }
            RemoteCallbackList<EngineDataCallback> callbackList = new RemoteCallbackList<>();
            list.add(callbackList);
            callbackList.register(callback);
        }

        @Override
        public void dispatchEvent(EngineEvent e) throws RemoteException {
            handleEvent(e);
        }

        @Override
        public String queryEngineResult(int romId, int command) throws RemoteException {
            // The caller passes no arguments, so the query always carries this fixed CommandArgs
            // with 12 and "my args".
            CommandArgs args = new CommandArgs(12, "my args");
            return engineCore.query(romId, command, args);
        }

        @Override
        public void sendCommandArgs(int romId, int command, CommandArgs args) throws RemoteException {
            // Command 17 goes to engineCore.send without the romId; every other command runs
            // through execute for the given romId.
            if (command == 17) {
                String prop = args.text;
                engineCore.send(17, args);
            } else {
                engineCore.execute(romId, command, args);
            }
        }

        @Override
        public void sendSignal(int romId, int signal) throws RemoteException {
            // Passed straight to engineCore for the given romId.
            engineCore.signal(romId, signal);
        }

        @Override
        public void unregisterEngineDataCallback(int romId, EngineDataCallback callback)
                throws RemoteException {
            // Only lists stored under this romId are searched, so unregistering with a different
            // romId than was registered leaves the callback in place.
            ConcurrentLinkedQueue<RemoteCallbackList<EngineDataCallback>> list = callbackQueues
                    .get(romId);
            if (list != null) {
                // The queue's iterator allows remove during the walk; break leaves only the inner
                // loop, so later lists holding the same binder are matched and removed too.
                for (final RemoteCallbackList<EngineDataCallback> callbackList : list) {
                    if (callbackList != null) {
                        // one broadcast at a time per list: the engine thread may be notifying it
                        synchronized (callbackList) {
                            // start broadcasting all registered listeners
                            final int N = callbackList.beginBroadcast();
                            // finishBroadcast must follow every beginBroadcast, even when a step
                            // throws, or the next beginBroadcast on this list fails.
                            try {
                                for (int i = 0; i < N; i++) {
                                    try {
                                        final EngineDataCallback listener = callbackList
                                                .getBroadcastItem(i);
                                        if (DebugConfig.debug) {
                                            LogUtils.debug("java-pub-server", listener.asBinder().equals(callback.asBinder()) + "-unregisterEngineDataCallback --" + listener.asBinder().hashCode() + "--callback.asBinder()--" + callback.asBinder().hashCode());
                                        }

                                        // Binder identity is compared because the proxy object a
                                        // client passes can differ from call to call while its
                                        // underlying binder stays the same.
                                        if (listener.asBinder().equals(callback.asBinder())) {
                                            //找到位置，并注销它
                                            callbackList.unregister(callback);
                                            // Each list holds a single callback, so once it is
                                            // unregistered the empty list is removed from the
                                            // romId's queue.
                                            list.remove(callbackList);
                                            break;
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            } finally {
                                callbackList.finishBroadcast();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public String queryPluginForResultWithArgs(final int romId, final String[] plugins, final int cmd, final CommandArgs args) throws RemoteException {
            // With a null or empty plugin array nothing is sent and the caller gets null.
            if (plugins != null && plugins.length != 0) {
                return socketServer.sendAndAwait(romId, plugins, cmd, args);
            }
            if (DebugConfig.debug) {
                LogUtils.debug("exvmosplugin", "queryPluginForResultWithArgs  processList is empty ");
            }
            return null;
        }

        @Override
        public String invokeCommand(int romId, int command, CommandArgs args) throws RemoteException {
            // Command 6 with non-null args is checked for two special text values; every other
            // call is answered by engineCore.query.
            if (command == 6 && args != null) {
                String text = args.text;
                int type = args.type;
                // Each flag needs args.type to be 3 and args.text to equal a string produced by
                // decode from platform-supplied numbers.
                boolean isScreenCaptureWin3 = type == 3
                        && decode("", "", (char) (27535 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)),
                        KeyEvent.getDeadChar(0, 0), "").intern().equals(text);
                boolean isScreenCapturePrefixFile2 = type == 3
                        && decode("", "", (char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                        583511797 - (KeyEvent.getMaxKeyCode() >> 16), "").intern().equals(text);

                // If neither flag holds, a synchronous query result is returned; otherwise the
                // command is handed to engineCore.invoke and the caller receives null.
                if ((!isScreenCaptureWin3) && (!isScreenCapturePrefixFile2)) {
                    return engineCore.query(romId, command, args);
                } else {
                    engineCore.invoke(romId, command, args);
                    return null;
                }
            }
            return engineCore.query(romId, command, args);

        }

    };

    /**
     * Runs on engineThread for every message sent to engineHandler and always returns true. Most
     * cases cast msg.obj to ProtocolMessage, while 6007, 6016, 6018 and 6038 take the romId from
     * arg1. An obj of another type throws ClassCastException on this thread.
     */
    public Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Lowers the priority of engineThread itself; repeating it per message does no harm.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (DebugConfig.debug) {
                LogUtils.debug("exvmoseng", msg.what + " ready to notifyAllListener " + Thread.currentThread().getName());
            }

            switch (msg.what) {
                // Forwards the string list payload and text; -1 marks that there is no result
                // code.
                case 6000: {
                    final ProtocolMessage protocolMsg = (ProtocolMessage) msg.obj;
                    final int commandId = protocolMsg.id;
                    final int subCmd = protocolMsg.subId;
                    if (DebugConfig.debug) {
                        LogUtils.debug("exvmoseng", protocolMsg.romId + ">>>>>>" + protocolMsg.text + " like " + protocolMsg);
                    }
                    final List<String> list = (List<String>) protocolMsg.payload;
                    postEvent(protocolMsg.romId, commandId, subCmd, list, protocolMsg.value, -1, protocolMsg.text, protocolMsg.extra);
                    break;
                }
                // The payload is an error string sent as the result, and the message status
                // becomes the event code.
                case 6001: {
                    final ProtocolMessage protocolMsg = (ProtocolMessage) msg.obj;
                    final int commandId = protocolMsg.id;
                    final int subCmd = protocolMsg.subId;
                    final String errorMsg = (String) protocolMsg.payload;
                    postEvent(protocolMsg.romId, commandId, subCmd, null, protocolMsg.value, protocolMsg.status, errorMsg, protocolMsg.extra);
                    if (DebugConfig.debug) {
                        LogUtils.debug("exvmoseng", msg.what + " ready to notifyAllListener intall " + errorMsg);
                    }
                    break;
                }
                case 6002: {
                    final ProtocolMessage registerMsg = (ProtocolMessage) msg.obj;
                    // The request is built from extra and subId and registered with engineCore
                    // before clients are told.
                    final EngineRequest requestResult = new EngineRequest(registerMsg.extra, registerMsg.subId);
                    final CommandArgs args = (CommandArgs) registerMsg.payload;
                    final int romIdRegisterMsg = registerMsg.romId;
                    engineCore.registerEvent(romIdRegisterMsg, requestResult);
                    int code = args.code;
                    final String result = args.text;
                    if (DebugConfig.debug) {
                        LogUtils.debug("exvmoseng", romIdRegisterMsg + " result------" + result + ">>>>" + registerMsg);
                    }
                    // The event command comes from registerMsg.code, not id; args.code and
                    // args.text become the code and result, so a null payload throws here.
                    postEvent(romIdRegisterMsg, registerMsg.code, 0, null, -1, code, result, registerMsg.extra);
                    if (DebugConfig.debug) {
                        LogUtils.debug("exvmoseng", args.text + "" + msg.what + " ready to notifyAllListener intall status " + registerMsg);
                    }
                    break;
                }
                // Only logs the property; no event is sent.
                case 6003: {
                    final ProtocolMessage protocolMsg = (ProtocolMessage) msg.obj;
                    final int commandId = protocolMsg.id;
                    final String propty = (String) protocolMsg.payload;
                    final int romId = protocolMsg.romId;
                    if (DebugConfig.debug) {
                        LogUtils.debug("exvmoseng", romId + ">>>>>" + msg.what + " ready to notifyAllListener PROPERTY  " + propty);
                    }
                    break;
                }
                // Like 6000, but with no result text.
                case 6004: {
                    final ProtocolMessage protocolMsg = (ProtocolMessage) msg.obj;
                    final int commandId = protocolMsg.id;
                    final int subCmd = protocolMsg.subId;
                    final List<String> list = (List<String>) protocolMsg.payload;
                    final int romId = protocolMsg.romId;
                    postEvent(romId, commandId, subCmd, list, protocolMsg.value, -1, null, protocolMsg.extra);
                    break;
                }
                case 6005: {
                    final ProtocolMessage protocolMsg = (ProtocolMessage) msg.obj;
                    final int commandId = protocolMsg.id;
                    final int subCmd = protocolMsg.subId;
                    final int value = protocolMsg.value;
                    final List<String> list = (List<String>) protocolMsg.payload;
                    final int romId = protocolMsg.romId;
                    postEvent(romId, commandId, subCmd, list, value, -1, null, protocolMsg.extra);
                    break;
                }
                // obj is a Pair of the session and a string that serves both as request key and as
                // event extra.
                case 6007: {
                    final int romId = msg.arg1;
                    final Pair<EngineSession, String> pair = (Pair<EngineSession, String>) msg.obj;
                    final EngineSession engineSession = pair.first;
                    final String inputType = pair.second;
                    final EngineRequest requestInstallStatus = new EngineRequest(inputType, 0);
                    if (DebugConfig.debug) {
                        LogUtils.debug("exvmoseng", "" + romId + ",engineSession:" + engineSession);
                    }
                    // The session is attached before the request is registered, and only then is
                    // command 9 announced to clients.
                    engineCore.attachSession(romId, engineSession);
                    engineCore.registerEvent(romId, requestInstallStatus);
                    postEvent(romId, 9, 0, null, -1, -1, null, inputType);
                    break;
                }
                // Like 6002, but clients get no code or result, only the command and extra.
                case 6008: {
                    final ProtocolMessage registerMsg = (ProtocolMessage) msg.obj;
                    final int romIdRegisterMsg = registerMsg.romId;
                    final EngineRequest requestResult = new EngineRequest(registerMsg.extra, registerMsg.subId);
                    engineCore.registerEvent(romIdRegisterMsg, requestResult);
                    postEvent(romIdRegisterMsg, registerMsg.code, 0, null, -1, -1, null, registerMsg.extra);
                    break;
                }
                // Both kinds send the string payload as the result.
                case 6009:
                case 6026: {
                    final ProtocolMessage registerMsg = (ProtocolMessage) msg.obj;
                    final String payload = (String) registerMsg.payload;
                    final int romIdRegisterMsg = registerMsg.romId;
                    final EngineRequest requestResult = new EngineRequest(registerMsg.extra, registerMsg.subId);
                    engineCore.registerEvent(romIdRegisterMsg, requestResult);
                    postEvent(romIdRegisterMsg, registerMsg.code, 0, null, -1, -1, payload, registerMsg.extra);
                    break;
                }
                case 6010: {
                    // Read but not passed on; no event is sent.
                    final ProtocolMessage protocolMsg = (ProtocolMessage) msg.obj;
                    final int commandId = protocolMsg.id;
                    final String payload = (String) protocolMsg.payload;
                    break;
                }
                // Same as 6002 without the logging.
                case 6011: {
                    final ProtocolMessage registerMsg = (ProtocolMessage) msg.obj;
                    final EngineRequest requestResult = new EngineRequest(registerMsg.extra, registerMsg.subId);
                    final CommandArgs args = (CommandArgs) registerMsg.payload;
                    final int romIdRegisterMsg = registerMsg.romId;
                    engineCore.registerEvent(romIdRegisterMsg, requestResult);
                    int code = args.code;
                    final String result = args.text;
                    postEvent(romIdRegisterMsg, registerMsg.code, 0, null, -1, code, result, registerMsg.extra);
                    break;
                }
                case 6012: {
                    final ProtocolMessage registerMsg = (ProtocolMessage) msg.obj;
                    final EngineRequest requestResult = new EngineRequest(registerMsg.extra, registerMsg.subId);
                    final CommandArgs args = (CommandArgs) registerMsg.payload;
                    final int romIdRegisterMsg = registerMsg.romId;
                    engineCore.registerEvent(romIdRegisterMsg, requestResult);
                    int code = args.code;
                    final String result = args.text;
                    if (DebugConfig.debug) {
                        LogUtils.debug("exvmoseng", romIdRegisterMsg + " trace event " + args);
                    }
                    postEvent(romIdRegisterMsg, registerMsg.code, 0, null, -1, code, result, registerMsg.extra);
                    break;
                }
                // Registers the request but sends no event; the only effect is the clipboard
                // write.
                case 6013: {
                    final ProtocolMessage registerMsg = (ProtocolMessage) msg.obj;
                    final EngineRequest requestResult = new EngineRequest(registerMsg.extra, registerMsg.subId);
                    final CommandArgs args = (CommandArgs) registerMsg.payload;
                    final int romIdRegisterMsg = registerMsg.romId;
                    engineCore.registerEvent(romIdRegisterMsg, requestResult);
                    final String clipText = args.text;
                    //here just set clipboard text ,can not responsed to App
                    setClipboardText(clipText);
                    break;
                }
                case 6014: {
                    final ProtocolMessage registerMsg = (ProtocolMessage) msg.obj;
                    final EngineRequest requestResult = new EngineRequest(registerMsg.extra, registerMsg.subId);
                    final int romIdRegisterMsg = registerMsg.romId;
                    engineCore.registerEvent(romIdRegisterMsg, requestResult);
                    final CommandArgs args = (CommandArgs) registerMsg.payload;
                    if (DebugConfig.debug) {
                        LogUtils.debug("exvmoseng", ",romid:" + romIdRegisterMsg + " volume mute " + args);
                    }
                    // Only the exact text "true" mutes; any other value, null included, gives
                    // false.
                    boolean volumeMute = "true".equals(args.text);
                    Intent intent = new Intent("com.galtator.exsocket.engine.ACTION_VOLUME_MUTE");
                    intent.putExtra("volume_mute", volumeMute);
                    // Reported by system broadcast, not to the registered callbacks.
                    sendBroadcast(intent);
                    break;
                }
                case 6015: {
                    final ProtocolMessage registerMsg = (ProtocolMessage) msg.obj;
                    final EngineRequest requestResult = new EngineRequest(registerMsg.extra, registerMsg.subId);
                    final CommandArgs args = (CommandArgs) registerMsg.payload;
                    final int romId = registerMsg.romId;
                    engineCore.registerEvent(romId, requestResult);
                    final String text = args.text;
                    // args.code chooses the branch in dispatchCommonCmdSubEvent and also becomes
                    // the event's data value.
                    final int type = args.code;
                    dispatchCommonCmdSubEvent(romId, registerMsg.code, type, text, registerMsg.extra);
                    break;
                }
                // Posted by onStartCommand for the notification action.
                case 6016: {
                    final int romId = msg.arg1;
                    String key = (String) msg.obj;
                    if (DebugConfig.debug) {
                        LogUtils.debug("exvmoseng", key + " key onStartCommand.rom " + romId);
                    }
                    // Clients hear command 21 with the key first, then engineCore runs command 22
                    // with the same romId and key.
                    postEvent(romId, 21, 0, null, -1, 0, key, null);
                    CommandArgs args = new CommandArgs(romId, key);
                    engineCore.execute(romId, 22, args);
                    break;
                }
                case 6017: {
                    final ProtocolMessage protocolMsg = (ProtocolMessage) msg.obj;
                    final int commandId = protocolMsg.id;
                    final int subCmd = protocolMsg.subId;
                    if (DebugConfig.debug) {
                        LogUtils.debug("exvmoseng", "engine launch app event " + protocolMsg);
                    }
                    final int value = protocolMsg.value;
                    // The status becomes the event code and the string payload the result.
                    postEvent(protocolMsg.romId, commandId, subCmd, null, value, protocolMsg.status, (String) protocolMsg.payload, protocolMsg.extra);
                    break;
                }
                case 6018: {
                    final int romId = msg.arg1;
                    String installStatus = (String) msg.obj;
                    // Command 24 with code 0 and the status string as result.
                    postEvent(romId, 24, 0, null, -1, 0, installStatus, null);
                    break;
                }
                // Same fields as case 6000, handled in receiveInstallQueueState.
                case 6019:
                    receiveInstallQueueState(msg);
                    break;
                case 6021: {
                    final ProtocolMessage msgInstallStatus = (ProtocolMessage) msg.obj;
                    final int commandIdInstallStatus = msgInstallStatus.id;
                    final int subCmdInstallStatus = msgInstallStatus.subId;
                    final String cmdStrInstallStatus = (String) msgInstallStatus.payload;
                    final int romIdInstallStatus = msgInstallStatus.romId;
                    postEvent(romIdInstallStatus, commandIdInstallStatus, subCmdInstallStatus, null, msgInstallStatus.value, -1, cmdStrInstallStatus, msgInstallStatus.extra);
                    break;
                }
                // All these kinds carry a string payload and share one handler.
                case 6022:
                case 6028:
                case 6029:
                case 6030:
                case 6031:
                case 6032:
                case 6033:
                case 6034:
                case 6036:
                case 6037:
                    receiveData(msg);
                    break;
                case 6023: {
                    final ProtocolMessage protocolMsg = (ProtocolMessage) msg.obj;
                    final int commandId = protocolMsg.id;
                    final int subCmd = protocolMsg.subId;
                    final String transferFile = (String) protocolMsg.payload;
                    postEvent(protocolMsg.romId, commandId, subCmd, null, protocolMsg.value, protocolMsg.status, transferFile, protocolMsg.extra);
                    if (DebugConfig.debug) {
                        LogUtils.debug("exvmoseng", msg.what + " ready to notifyAllListener transferfile " + transferFile);
                    }
                    break;
                }
                case 6024: {
                    final ProtocolMessage registerMsg = (ProtocolMessage) msg.obj;
                    final EngineRequest requestResult = new EngineRequest(registerMsg.extra, registerMsg.subId);
                    final CommandArgs args = (CommandArgs) registerMsg.payload;
                    final int romIdRegisterMsg = registerMsg.romId;
                    engineCore.registerEvent(romIdRegisterMsg, requestResult);
                    int code = args.code;
                    final String result = args.text;
                    postEvent(romIdRegisterMsg, registerMsg.code, 0, null, -1, code, result, registerMsg.extra);
                    break;
                }
                // obj is already a finished EngineEvent, so it is delivered unchanged.
                case 6035: {
                    final EngineEvent notify = (EngineEvent) msg.obj;
                    notifyAllListeners(notify);
                    break;
                }
                // Sends signal 62 to the romId in arg1; no event is posted.
                case 6038:
                    engineCore.signal(msg.arg1, 62);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * The constructor takes data and code before list, so the argument order differs from this
     * method's. Delivery is synchronous on the calling thread.
     */
    public void postEvent(final int romId, int command, int subCommand, List<String> list, int data, int code, String result, String extra) {
        final EngineEvent e = new EngineEvent(romId, command, subCommand, data, code, list, result, extra);
        this.notifyAllListeners(e);
    }

    /**
     * Every other command and sub-command is ignored; the overlay gets the romId, null and the
     * event data.
     */
    public final void handleEvent(EngineEvent e) {
        if (e.command == 20 && e.subCommand == 1) {
            this.overlayController.onEvent(e.romId, null, e.data);
        }
    }

    /**
     * object must be an Integer, which becomes the message what, or the cast throws
     * ClassCastException. Before onCreate sets engineHandler the value is dropped.
     */
    public void onDataProcessed(Object object) {
        if (engineHandler != null) {
            if (DebugConfig.debug) {
                LogUtils.debug("exvmoseng", "Engine DataProcessor reuslt3 " + object);
            }
            // An empty message has arg1 0 and a null obj, so only cases that read neither field
            // make sense for it.
            engineHandler.sendEmptyMessage(((Integer) object));
        }
    }

    public Handler getHandler() {
        return engineHandler;
    }

    /**
     * Every branch posts one event with code as data and -1 as code. They differ only in logging,
     * except case 2, which rewrites the result into a path.
     */
    public final void dispatchCommonCmdSubEvent(int romId, int command, int code, String result, String extra) {
        switch (code) {
            case 1:
                postEvent(romId, command, 0, null, code, -1, result, extra);
                break;
            case 2:
                // The path joins the application data directory, "/osimg/r/ot", a String.format of
                // the romId and the incoming result, in that order.
                String path = new StringBuilder(getApplicationInfo().dataDir)
                        .append("/osimg/r/ot").append(
                                String.format("", romId)).append(result)
                        .toString();
                postEvent(romId, command, 0, null, code, -1, path, extra);
                if (DebugConfig.debug) {
                    LogUtils.debug("exvmoseng", "dispatchCommonCmdSubEvent screen capture in engine to copy " + path);
                }
                break;

            case 3:
                if (DebugConfig.debug) {
                    LogUtils.debug("exvmoseng", "dispatchCommonCmdSubEvent back keyevent launch HOME cmd " + result);
                }
                postEvent(romId, command, 0, null, code, -1, result, extra);
                break;
            case 4:
                if (DebugConfig.debug) {
                    LogUtils.debug("exvmoseng", "dispatchCommonCmdSubEvent ROM rotate cmd " + result);
                }
                postEvent(romId, command, 0, null, code, -1, result, extra);
                break;
            case 5:
                if (DebugConfig.debug) {
                    LogUtils.debug("exvmoseng", "lchdis dispatchCommonCmdSubEvent ROM rotate with win wh cmd " + result);
                }
                postEvent(romId, command, 0, null, code, -1, result, extra);
                break;
            default:
                if (DebugConfig.debug) {
                    LogUtils.debug("exvmoseng", "default dispatchCommonCmdSubEvent ROM rotate with win wh cmd " + result);
                }
                postEvent(romId, command, 0, null, code, -1, result, extra);
                break;
        }
    }

    /**
     * The string payload becomes the result; -1 marks no result code.
     */
    public final void receiveData(Message msg) {
        final ProtocolMessage protocolMsg = (ProtocolMessage) msg.obj;
        final int commandId = protocolMsg.id;
        final int subCmd = protocolMsg.subId;
        final String data = (String) protocolMsg.payload;
        final int romId = protocolMsg.romId;
        if (DebugConfig.debug) {
            LogUtils.debug("exvmoseng", romId + ">>receiveData>>>>" + data);
        }
        postEvent(romId, commandId, subCmd, null, protocolMsg.value, -1, data, protocolMsg.extra);
    }

    /**
     * Same event as case 6000: list payload, text as result, code -1.
     */
    public final void receiveInstallQueueState(Message msg) {
        final ProtocolMessage protocolMsg = (ProtocolMessage) msg.obj;
        final int commandId = protocolMsg.id;
        final int subCmd = protocolMsg.subId;
        if (DebugConfig.debug) {
            LogUtils.debug("exvmoseng", protocolMsg.romId + ">>receiveInstallQueueState>>>>" + protocolMsg.text + " like " + protocolMsg);
        }
        final List<String> list = (List<String>) protocolMsg.payload;
        postEvent(protocolMsg.romId, commandId, subCmd, list, protocolMsg.value, -1, protocolMsg.text, protocolMsg.extra);
    }

    /**
     * A null event or a romId with no registered lists sends nothing.
     */
    public void notifyAllListeners(final EngineEvent event) {
        if (event == null) {
            return;
        }
        final int romId = event.romId;

        final ConcurrentLinkedQueue<RemoteCallbackList<EngineDataCallback>> list = callbackQueues.get(romId);
        if (list != null) {
            for (final RemoteCallbackList<EngineDataCallback> callbackList : list) {
                // a binder thread's unregister broadcasts on the same lists
                synchronized (callbackList) {
                    // start broadcasting all registered listeners
                    final int n = callbackList.beginBroadcast();
                    if (DebugConfig.debug) {
                        LogUtils.debug("exvmoseng", "notifyAllListener response = " + event.command + " list = " + event.list + " data = " + event.data);
                    }
                    // Each list registered through the binder holds one callback, so n is usually
                    // 1.
                    for (int i = 0; i < n; ++i) {
                        try {
                            if (DebugConfig.debug) {
                                LogUtils.debug("java-pub-server", event.command + " onReceiveResult notifyAllListener " + event.id);
                            }
                            callbackList.getBroadcastItem(i).onResult(event);
                        } catch (RemoteException e) {
                            // empty ,just ignore
                        } catch (RuntimeException e) {
                        } catch (Throwable e) {
                            // Any other Throwable ends the broadcast before it is rethrown, so the
                            // list is not stuck mid-broadcast.
                            callbackList.finishBroadcast();
                            throw e;
                        }
                    }
                    callbackList.finishBroadcast();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DebugConfig.debug) {
            LogUtils.debug("exvmoseng", "onStartCommand--." + Thread.currentThread().getName());
        }
        // Every client receives the same binder object.
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DebugConfig.debug) {
            LogUtils.debug("exvmoseng", "onCreate.");
        }
        int core = Runtime.getRuntime().availableProcessors();
        // Core and maximum size are equal, so the pool keeps 2 × cores threads (8 on a 4-core
        // device). The unbounded deque makes extra tasks wait in line rather than be rejected.
        executor = new ThreadPoolExecutor(core * 2, core * 2, 60L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

        engineThread = new HandlerThread("EngineMainThread");
        engineThread.start();
        // The handler must exist before the components below, since each is built around it.
        engineHandler = new Handler(engineThread.getLooper(), handlerCallback);
        dataDirPath = getApplicationContext().getApplicationInfo().dataDir
                + "/osimg/socket/";
        engineCore = new EngineCore(engineHandler);
        // The data path is set before start so the engine uses it from the beginning.
        engineCore.setDataDirPath(dataDirPath);
        engineCore.start();
        socketServer = new PluginServer(dataDirPath, engineHandler);
        // Started after engineCore so both share a handler that is already running.
        socketServer.start();
        overlayController = new OverlayController(getApplicationContext(), engineHandler);
    }

    @Override
    public void onDestroy() {
        Log.d("lcheng", "onDestroy----");
        // what onCreate started: the plug-in and engine sockets' servers, the engine thread, the pool
        socketServer.stopped = true;
        IoUtils.close(socketServer.localSocket);
        IoUtils.close(engineCore.localSocket);
        // quitSafely lets messages that are already due run, then drops later ones; shutdown lets
        // queued tasks finish but refuses new ones.
        engineThread.quitSafely();
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DebugConfig.debug) {
            LogUtils.debug("exvmoseng", "onStartCommand." + intent);
        }
        // The file check below runs only while debug logging is off.
        boolean enableLogForce = !DebugConfig.debug;
        // If the action matches, a file whose name is built from the current time formatted by sdf
        // is looked up, and if it exists debug logging turns on for the whole process.
        if (intent != null && "".equals(intent.getAction()) && enableLogForce) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("");
                String time = sdf.format(new Date());

                File f = new File("" + time);
                if (f.exists()) {
                    Log.d("", "eng debug enable");
                    DebugConfig.debug = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Forwards the id extra (0 if missing) and the "key" string to engineThread as message
        // 6016; if engineHandler is null nothing is sent.
        if (intent != null && "com.galtator.exsocket.engine.ACTION_ENGINE_NOTIFICATION".equals(intent.getAction())) {
            int id = intent.getIntExtra("", 0);
            String key = intent.getStringExtra("key");
            Handler handler = engineHandler;
            if (handler != null) {
                Message msg = handler.obtainMessage(6016);
                msg.arg1 = id;
                msg.obj = key;
                msg.sendToTarget();
            }
        }

        // The system does not restart the service after it is killed unless new start intents
        // arrive.
        return START_NOT_STICKY;

    }

    /**
     * After onDestroy has shut the pool down, execute throws RejectedExecutionException under the
     * default abort policy.
     */
    public void executeTask(Runnable task) {
        executor.execute(task);

    }

    /**
     * Set PlainText to Clipboard
     */
    public final void setClipboardText(String text) {
        // Replaces the primary clip with plain text labelled "simple text".
        ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("simple text", text);
        cmb.setPrimaryClip(clipData);
    }

}
