package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrResponseToInjectedMessageReceived;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
  * Handles the injection of messages at source nodes as requested by
  * sink node authorizers.  
  * 
  */
class InjectedMessageHandler
{

  //
  // This information is encoded in and decoded from echo data
  //
  private static String  echo_data_prefix = "|INJBY[";
  /**
   * The prefix and suffix bracket the sink node name in field 59, which is the echo data. For
   * example, a sink named "S1" appends "|INJBY[S1]".
   */
  private static char    echo_data_suffix = ']';

  /**
   *  Injects the given message at the source node with the name equal to the 
   *  value obtained from tran.getNodeToInjectAt().
   *
   *  @param tran  the tran
   *  @param msg   the message to inject
   *
   *  @throws XBelvidor  if the message cannot be packed in an echo data or no 
   *          source node with the name returned by tran.getNodeToInjectAt() exists.
   */
  void inject(Tran tran, TranmgrMsg msg) throws XBelvidor
  {
    AuthorizingTranProxy  tranproxy = tran.getAuthorizingTranProxy();    
    Iso8583Post  msg_to_inject = tran.mem.authorizer.getMessageToInject(tranproxy, msg);

    if (msg_to_inject == null) {
      throw new XSoftwareFailure ("Authorizer [" + tran.mem.authorizer + "] for node [" + tran.mem.sink_node + "] indicated that a message should be injected but no message was provided.");
    }

    String source_node_name = tran.getNodeToInjectAt();
    SourceNode source_node = Config.source_node_mgr.get(source_node_name);

    if (source_node == null) {
      throw new XSoftwareFailure ("Authorizer [" + tran.mem.authorizer + "] for node [" + tran.mem.sink_node + "] indicated that a message should be injected at source node [" + source_node_name + "] but this source node does not exist.");
    }

    // 
    // Pack sink name in echo data
    //
    String sink_node_name = tran.mem.sink_node.getNodeName();
    // Tags the message with the sink name so that the response can later be routed back to this
    // sink's authorizer.
    packEchoData( getEchoDataString(sink_node_name), msg_to_inject);

    // 
    // Inject at the source node
    //
    source_node.inject(msg_to_inject, tran.mem.authorizer);

  } // inject()


 /**
  *  Notifies the authorizer of the sink node determined from echo data of the
  *  given message or, failing that, sends the message to the source node.  
  *
  *  <br>Method looks for the sink node name in the echo data of the message (set 
  *  when message was injected). If echo data present, this will cause the given
  *  message to be sent to the authorizer of this sink node. If no data present, 
  *  the message is sent to the source node provided. 
  *
  *  @param tran  the tran as provided on calling tranmgr.receiveMessage
  *  @param msg   the message.
  */
  void sendToSourceNodeOrNotifyAuthorizer(Tran tran, TranmgrMsg msg, Node source_node) throws Exception
  {
    // 
    // Check if the echo data contains an indication of which sink node
    // this came from
    // 
    String  sink_node_name= getSinkNodeFromEchoData(msg);

    if (sink_node_name!=null) {
      // 
      // We have a sink node, so this message must be sent to the authorizer
      // of that node.
      //
      SinkNode    sink_node       = Config.sink_node_mgr.get(sink_node_name);
      // A name in echo data that matches no sink node makes this call fail on null.
      AAuthorizer authorizer      = sink_node.getAuthorizer();

      Iso8583Post msg_to_send     = authorizer.processResponseToInjectedMessage(tran.getAuthorizingTranProxy(), msg);
      AEventRecord event = new TranmgrResponseToInjectedMessageReceived();
      event.addContext(new SinkNodeContext(sink_node_name));
      event.addContext(new SourceNodeContext(source_node.getNodeName()));
      event.addContext(new MessageContext(msg.getMsgType()));
      event.setDetail(0, msg);
      EventRecorder.recordEvent(event);
      if (msg_to_send != null) {
        // 
        // Could have created a new message to send in response
        //
        byte[]    data_to_send = msg_to_send.toMsg();
        TranmgrMsg  tmmsg = new TranmgrMsg();
        tmmsg.fromMsg(data_to_send);

        // A response goes on the sink node's tran manager queue, while any other message is sent
        // through the sink node with no tran.
        if (Iso8583Post.MsgType.isResponse(msg_to_send.getMsgType())) {
          sink_node.queueMessageEventToTM(tmmsg, data_to_send);
        } else {
          // 
          // Don't have a recipient for this message (yet?)
          //
          sink_node.send(null, tmmsg);
        }
      }

    } else {
      // 
      // No indication of who this message should be send to, so we have to
      // send it to source node.
      //
      source_node.send(tran, msg);
    }

  } // sendToSourceNodeOrNotifyAuthorizer()


 /**
  *  Sends the given message to the source node of the tran.
  *  @see #sendToSourceNodeOrNotifyAuthorizer(Tran,TranmgrMsg,Node)
  *  @param tran  the tran as provided on calling tranmgr.receiveMessage
  *  @param msg   the message.
  */
  void sendToSourceNodeOrNotifyAuthorizer(Tran tran, TranmgrMsg msg) throws Exception
  {
    sendToSourceNodeOrNotifyAuthorizer(tran, msg, tran.mem.source_node);
  } // sendToSourceNodeOrNotifyAuthorizer()


 /**
  *  Gets the value of the sink node from the echo data in the given message. If 
  *  no sink node present in echo data, null is returned.
  */
  String getSinkNodeFromEchoData(Iso8583Post msg) throws XBelvidor
  {
    String echo_data = msg.getField(59);

    if (echo_data == null) {
      // 
      // No echo data
      //
      return null;
    }

    //
    // If the sink node was set, it is found between the prefix and suffix.
    // 
    int begin_index = echo_data.indexOf(echo_data_prefix);

    if (begin_index != -1) {      
      begin_index += echo_data_prefix.length(); 
      // No closing ']' gives -1 here, and substring then throws.
      int end_index = echo_data.indexOf(echo_data_suffix, begin_index);

      // Only the first "|INJBY[" in the echo data is read.
      return  echo_data.substring(begin_index, end_index);
    }
    
    return null;

  } // getSinkNodeFromEchoData()
  
 /**
  * Helper 
  *  Appends the given data to the echo data field in msg.
  *
  * @param extra_echo_data  the data to append
  * @param msg              the message to update
  *
  * @throws XBelvidor  if there is not enough space left in echo data
  */
  
  void packEchoData(String extra_echo_data, Iso8583Post msg) throws XBelvidor
  {
    String  msg_echo_data = msg.getField(59);

    if (msg_echo_data == null) {
      msg_echo_data = "";
    }
    
    // The field is capped at 500 characters, so an append that would go past it throws rather than
    // truncating.
    if ((msg_echo_data.length() + extra_echo_data.length()) > 500) {
        throw new XSoftwareFailure 
          ("An attempt was made to inject a message but there was not enough "
          + "remaining space in echo data to append [" + extra_echo_data + "].  "
          + "The message to be injected was: " + msg);
    }
    
    // append the new data
    msg_echo_data += extra_echo_data;
    // reset it
    msg.putField(59, msg_echo_data);

  } // packEchoData()
  
 /**
  * Helper to get the echo data string to inject
  */ 
  String getEchoDataString(String sink_node_name) {
    return echo_data_prefix + sink_node_name + echo_data_suffix;
  }

} // class InjectedMessageHandler
