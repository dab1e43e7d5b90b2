/*
 * Persists outgoing ActiveActive messages through database stored procedures and forwards them to
 * the owner connection, with at most one message in flight per entity and no more than
 * max_in_flight in total. storeAndForward encrypts and stores each message, then adds it to the
 * in-memory QueueContainer only when the database holds nothing older that is still unfetched, so
 * memory and database order agree. getMoreMessages refills that window in blocks as it drains, and
 * sendMessages pulls the lowest-numbered sendable message from each entity's linked FIFO.
 * Responses, state changes, aborts and send timeouts all end in QueueContainer.done and a database
 * update, then trigger further sends. start must run before anything is held in memory, and stop
 * drops the in-memory state so the next start reloads from the database.
 */
package belvidor.realtime.sdk.activelink;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkMessageToActiveActivePartner;
import belvidor.realtime.sdk.extract.ActiveActiveMessageData;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.ICollection;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XBelvidor;

class PersistentQueue
{
  /*
   *	Constructors
   */

  public PersistentQueue(belvidor.realtime.sdk.activelink.AClientConnection owner, belvidor.realtime.sdk.activelink.ActiveLinkConfigManager.QueueConfiguration configuration)
  {
    // Defaults the queue type to SAF_QUEUE, which is also used in the registry keys built from
    // queue_type.
    this(owner, configuration, belvidor.realtime.sdk.activelink.AClientConnection.EQueueTypes.SAF_QUEUE);
  }


  /**
   * Copies the limits from the queue configuration and the system properties into final fields.
   * The queue starts stopped, because queue_container stays null until start.
   */
  public PersistentQueue(AClientConnection owner, ActiveLinkConfigManager.QueueConfiguration configuration, AClientConnection.EQueueTypes queue_type)
  {
    queue_id              = configuration.getQueueId();
    max_in_flight         = configuration.getMaxInFlight();
    in_memory_queue_size  = SystemProperties.getActiveLinkInMemoryQueueSize();
    queue_refresh_size    = SystemProperties.getActiveLinkQueueRefreshSize();
    timeout_period        = configuration.getTimeoutPeriod();
    transmission_limit    = configuration.getTransmissionLimit();
    this.owner            = owner;

    message_encryptor     = configuration.getMessageEncryptor();
    database              = newDatabase();    
    
	this.queue_type = queue_type;
  }
  
  
  public synchronized void resync(ActiveLinkConfigManager.QueueConfiguration new_config)
  throws Exception
  {
    // Swaps in the new encryptor. Then it clears the database cursor and the cached size, so both
    // are read again from the database.
    message_encryptor = new_config.getMessageEncryptor();
    database.resync();
    
    // A running queue is stopped and a StoreAndForwardStart event is posted to the owner's queue
    // so it restarts from the database. A queue that was already stopped stays stopped.
    if (queue_container != null)
    {
    	stop();
    	owner.getQueue().append( new ActiveLinkEvent.StoreAndForwardStart( owner.getOwner(), this ) );
    }
  }
  
  
  public synchronized int inFlight()
  throws Exception
  {
    return (queue_container != null) ? queue_container.inFlight() : 0; 
  }


  public synchronized int inMemory()
  throws Exception
  {
    return (queue_container != null) ? queue_container.size() : 0;
  }
  
  
  /**
   * Not synchronized on the queue, because Database.getQueueSize takes its own lock and may run
   * aa_get_q_len the first time.
   */
  public int size()
  throws Exception
  {
    return database.getQueueSize();
  }
  
  
  public synchronized boolean isStopped()
  {
    if( queue_container == null )
      return true;
    
    return false;
  }
  
  
  public synchronized String getStatus( ) 
  throws Exception
  {
    try
    {
      // Builds a line such as "size = 12 (in-memory = 3), stopped = false, 1 messages in flight",
      // then adds one "[msg_nr=… entity_id=…]" entry for each in-flight message.
      String rsp  = "size = "+ size() + " (in-memory = " + inMemory() +")" + 
                    ", stopped = " + isStopped() + 
                    ", " + inFlight() + " messages in flight";
        
      if( queue_container != null )
      {
        int count = 0;
        Enumeration e = queue_container.in_flight.elements();
        while( e.hasMoreElements() )
        {
          count++;
          MessageData message_data = (MessageData)e.nextElement();
          
          rsp += ", " + count + ". [msg_nr=" + message_data.message_nr
                 + " entity_id=" + message_data.entity_id + "]";
        }
      }
      
      return rsp;
    }
    catch( Throwable t )
    {
      EventRecorder.recordEvent( t );
      return "error";
    }
  }  
  
  
  /*
   *	Runtime control
   */
  
  public void start()
  throws Exception
  {
    // Only the first call after construction or stop creates a container. The reset makes the next
    // fetch start from the beginning of the queue, with last_message_retrieved set to -1.
    synchronized( this )
    {
      if( queue_container != null )
        return;
     
      queue_container   = newQueueContainer();
      database.reset();
    }
    
	// Registration and the first send happen outside the queue lock. sendMessages(true) loads the
	// first block from the database and sends whatever fits in the free slots.
	CollectionRegistry.getInstance().registerCollection( "PersistentQueue."+ owner.getOwner() + "." + queue_type.getName() + Q_CONTAINER_INST, queue_container );

    sendMessages( true );
  }
  
  
  public synchronized void stop()
  {
	// Removes both registry entries before the null check, so a repeated stop is harmless. The
	// second key matches the one registered in the QueueContainer constructor.
	CollectionRegistry.getInstance().remove("PersistentQueue."+ owner.getOwner() + "." + queue_type.getName() + Q_CONTAINER_INST );    
	CollectionRegistry.getInstance().remove("PersistentQueue.QueueContainer"+ owner.getOwner() + "." + queue_type.getName() + NUM_ENTITIES_INST );
	
    if( queue_container == null )
      return;
    
    // In-flight timers are stopped so no timeout fires for a dropped container. The messages stay
    // in the database, and the reset lets the next start fetch them again.
    queue_container.stopTimers();
    queue_container = null;
    database.reset();
  }
  
  
  public synchronized void close()
  {
    try
    {
      // The encryptor is closed even if stop throws.
      stop();  
    }
    finally
    {
      if( message_encryptor != null )
        message_encryptor.close();
    }
  }
  
  
  /**
   * Store and forward a message.
   */
  public void storeAndForward( ActiveActiveMessage msg )
  throws Exception
  {
    // Serialising and encrypting happen before the lock is taken, so slow encryption does not
    // block other queue operations.
    final byte[]  storage_msg = msg.toStorageMsg(true);
    final byte[]  data        = message_encryptor.encrypt( storage_msg );
    final String  entity_id   = owner.getParser().determineEntityId( msg );
    long          message_nr;
    
    synchronized( this )
    {
      // Without a running container, or with the in-memory window full, the message is stored only
      // in the database (space_in_memory false). This marks the database as having unretrieved
      // messages, and getMoreMessages fetches it later.
      if( queue_container == null || queue_container.size() >= in_memory_queue_size )
      {
        message_nr = database.storeMsg( entity_id, msg.getMsgType(), msg.getExtMsgType(), data, false );
      }
      else
      {
        message_nr = database.storeMsg( entity_id, msg.getMsgType(), msg.getExtMsgType(), data, true );
        
        // Appending only when nothing older is still unfetched keeps entity order intact. For
        // example, if message 40 is still in the database, a new message 41 must not reach memory
        // ahead of it, so 41 is left for getMoreMessages.
        if( database.hasUnretrievedMessages() == false )
          queue_container.append( new MessageData( message_nr, entity_id, msg ) );
      }
      
      // No refill is requested here because this caller just stored a message. The call only sends
      // whatever the free slots allow.
      sendMessages( false );
    }
  }
  
  
  /**
   * Completes a forwarded message on receipt of its response.
   */
  void completeSafMessage( ActiveActiveMessage response )
  throws Exception
  {
    MessageData orig_msg;
    
    synchronized( this )
    {
      if( queue_container == null )
        return;
        
      // The entity id is derived from the response so the in-flight entry can be found. done
      // returns null unless the response's message number matches that entry.
      final String  entity_id = owner.getParser().determineEntityId( response );
        
      orig_msg = queue_container.done( entity_id, response.getMessageNr(), true );
        
      // The owner is told the new in-flight count while still under the lock, so the count matches
      // the container it came from.
      owner.updateSAFQueueInflight(queue_container.inFlight(), queue_type);
        
      if( orig_msg == null )
        return;
    }
    
    // The acknowledgement runs outside the queue lock. A message flagged as aborted is removed
    // from memory but is not acknowledged in the database.
    if( orig_msg.hasBeenAborted() == false )
    {
      database.messageDelivered( response.getMessageNr() );
    }
      
    sendMessages( true );
  }
  
  
  /**
   * Factory method; subclasses in this package can override it to supply their own Database.
   */
  Database newDatabase()
  {
    return new Database();
  }
  
  
  /**
   * Factory method; subclasses in this package can override it to supply their own QueueContainer.
   */
  QueueContainer newQueueContainer()
  {
    return new QueueContainer();
  }
  
  
  protected boolean resubmitMessage( long msg_nr )
  throws Exception
  {
    // Only a stored message whose state is exactly 100 is resubmitted. It is queued again as a new
    // message through storeAndForward, and the old record is then set to state 104 without
    // changing the cached queue size.
    MessageData msg_data = database.getMessageData( msg_nr );
    if( msg_data == null || msg_data.state != 100 )
      return false;
    
    storeAndForward( msg_data.getMessage() );
    database.updateState( msg_data.message_nr, 104, false );
    
    return true;
  }
  
  
  protected ActiveLinkEvent abortMessage( long msg_nr )
  throws Exception
  {
    // Reads the record first to learn its entity id, which the in-memory abort needs. An unknown
    // message number gives IMPLEMENTATION_EVENT.
    MessageData msg_data = database.getMessageData( msg_nr );
    if( msg_data == null )
      return ActiveLinkEvent.IMPLEMENTATION_EVENT;
      
    return abortMessage( msg_data.entity_id, msg_nr );
  }

  
  protected void moveToNewState( long msg_nr, String entity_id, int new_state )
  throws Exception
  {
    // Two outcomes are possible. A non-final state is only recorded, except state 51 while local
    // redirect is on. Every other case completes the message and removes it from the queue.
    boolean was_not_processed_locally = new_state == 51;
      
    if( ActiveActiveMessageData.State.isFinalState( new_state ) == false &&
        (was_not_processed_locally == false || shouldLocalRedirect() == false) )
    {
      synchronized( this )
      {
        if( queue_container == null )
          return;
      
        final MessageData msg = queue_container.in_flight.get( entity_id );
        if( msg != null && msg.message_nr == msg_nr )
        {
          // States only move forward in memory; a lower state than the one held is ignored
          // entirely, including the database update. The timer stops because the partner has
          // reported progress.
          if( new_state < msg.state )
            return;
        
          msg.state = new_state;
        
          msg.stopTimer();
        }
      }
        
      // Persists the state with remove_from_queue false, because the message is still outstanding.
      database.updateState( msg_nr, new_state, false );
    }
    else
    {
      synchronized( this )
      {
        if( queue_container == null )
          return;
    
        // done with was_delivered false frees the entity's slot without recording a response time.
        // A null result means the message is not the one in flight, and nothing is written.
        final MessageData orig_msg = queue_container.done( entity_id, msg_nr, false );
     
        owner.updateSAFQueueInflight(queue_container.inFlight(), queue_type);

        if( orig_msg == null )
          return;
      }
        
      // remove_from_queue true makes the database update also decrement the cached queue size.
      database.updateState( msg_nr, new_state, true );
    }

    sendMessages( true );
  }

  
  private ActiveLinkEvent abortMessage( String entity_id, long message_nr )
  throws Exception
  {
    MessageData orig_msg;
    
    synchronized( this )
    {
      if( queue_container == null )
        return ActiveLinkEvent.IMPLEMENTATION_EVENT;
    
      // Frees the entity's in-flight slot under the lock. The database work happens afterwards,
      // without it.
      orig_msg = queue_container.done( entity_id, message_nr, false );
        
      owner.updateSAFQueueInflight(queue_container.inFlight(), queue_type);
        
      if( orig_msg == null )
        return ActiveLinkEvent.IMPLEMENTATION_EVENT;
    }
      
    ActiveActiveMessage aborted_msg = null;
    // If the message is not already flagged as aborted, the abort is recorded in the database and
    // the message is parsed for the event. The owner's performance counter then gets the new queue
    // size, when one exists.
    if( orig_msg.hasBeenAborted() == false )
    {
      database.messageAborted( message_nr );
      aborted_msg = orig_msg.getMessage();
      
      if (owner.getPerfInstance() != null)
    	  owner.getPerfInstance().updateOutgoingSafQueueSize(size());

    }
      
    // The freed slot may let another message go out, or a refill start, before the event is
    // returned.
    sendMessages( true );
      
    if( aborted_msg != null )
    {
      return new ActiveLinkEvent.StoreAndForwardMessageAborted( aborted_msg,
          aborted_msg.toMsg(), owner.getOwner() );
    }
    else
    {
      return ActiveLinkEvent.IMPLEMENTATION_EVENT;
    }
  }  

  
  /**
   * If there are no more than 'queue_refresh_size' messages remaining in the in-memory queue, 
   * fills the in-memory queue up to 'in_memory_queue_size' messages from the database.
   */
  private void getMoreMessages()
  throws Exception
  {
    int in_memory = 0;
    synchronized( this )
    {
      // A refill happens only once the window has shrunk to queue_refresh_size or fewer. For
      // example, with a refresh size of 50, 51 messages in memory skip the fetch and 50 trigger
      // it.
      if( queue_container == null || queue_container.size() > queue_refresh_size )
        return;
       
      // The flag stops a second thread from fetching the same rows while the lock is released for
      // the database call below.
      if( getting_more_messages )
        return;
      
      getting_more_messages = true;
      in_memory             = queue_container.size();
    }
    
    // release the lock while accessing the database
    try
    {
      // The fetch starts after last_message_retrieved, so rows already in memory are not returned
      // again.
      Enumeration<MessageData> en = database.getMoreMessages( in_memory );
      
      synchronized( this )
      {
        // stop may have run during the database call. If so, the fetched rows are dropped, and the
        // next start fetches them again.
        if( queue_container == null )
          return;
        
        while( en.hasMoreElements() )
          queue_container.append( en.nextElement() );
      }
    }
    finally
    {
      // The flag is cleared even if the fetch throws, so later refills are not blocked.
      synchronized( this )
      {
        getting_more_messages = false;
      }
    }
  }
  
  
  /**
   * Send 0 or more messages.
   * If 'get_more_messages' is true, loads up to one 'block' of messages from the database 
   * if the number of messages remaining in the in-memory queue falls below a certain (configurable) threshold.
   */
  private void sendMessages( boolean get_more_messages )
  throws Exception
  {
    if( get_more_messages == true )
      getMoreMessages();
    
    synchronized( this )
    {
      if( queue_container == null )
        return;
          
      MessageData msg = null;
      // Keeps sending until next returns null. That happens when the container is empty, all
      // max_in_flight slots are taken, or every entity with queued work already has a message in
      // flight.
      while( (msg = queue_container.next()) != null )
      {
        // The in-flight count is reported before send, so it already includes the message being
        // sent.
        owner.updateSAFQueueInflight(queue_container.inFlight(), queue_type);
        msg.send();
      }
    }
  }
  
  /**
   * Set to true if the Queue is "local_redirect" i.e. if messages are to be resubmitted locally.
   */
  public void setLocalRedirect( boolean local_redirect )
  throws Exception
  {
    synchronized( this )
    {
      // The flag is guarded by its own mutex so shouldLocalRedirect can read it without the
      // queue's monitor. That matters for Database.getMoreMessages, which reads it under the
      // Database lock.
      synchronized( local_redirect_mutex )
      {
        if( this.local_redirect == local_redirect )
          return;
        this.local_redirect = local_redirect;
      }
      // A real change stops the queue and clears the in-memory state. Messages fetched under the
      // old setting are dropped, and start must be called again to resume.
      stop();
    }
  }
  
  
  /**
   * Returns true if the Queue is "local_redirect" i.e. if messages are not to be forwarded to the other Entity.
   */
  boolean shouldLocalRedirect()
  throws XBelvidor
  {
    // Copies the flag under the mutex and returns the copy, so the caller sees one consistent
    // value.
    boolean local_redirect;
    synchronized( local_redirect_mutex )
    {
      local_redirect = this.local_redirect;
    }
    
    return local_redirect;
  }
  
  
  /*
   *	Inner classes
   */
  
  class QueueContainer implements ICollection
  {
    /**
     * Messages in flight, by entity_id.
     */
    private Hashtable<String,MessageData> in_flight = new Hashtable<>( max_in_flight * 2 );
    
    /**
     * Entity queues, by entity_id. 
     */
    private Hashtable<String,EntityQueue> entity_queues = new Hashtable<>();

      
    /**
     * The total number of queued messages, including those in flight.
     */
    private int size;
      
      
    public QueueContainer()
    {
      // Exposes entity_queues in the registry under the key that stop removes, so tools can see
      // how many entities have queued work.
      CollectionRegistry.getInstance().registerDictionary( "PersistentQueue.QueueContainer"+ owner.getOwner() + "." + 
                queue_type.getName() + NUM_ENTITIES_INST, entity_queues );  
    }
    

    /**
     * FIFO append.
     */
    public synchronized void append( MessageData message )
    {
      appendImpl( message );
    }
     
    
    /**
     * Get the lowest-numbered message of an entity that has no message in flight.
     */
    public synchronized MessageData next()
    throws Exception
    {
      // Exits early when nothing is queued or all slots are taken, so the entity queues are not
      // scanned.
      if( size == 0 || in_flight.size() >= max_in_flight )
        return null;
      
      MessageData msg = null;
      
      Enumeration<EntityQueue> en = entity_queues.elements();
      while( en.hasMoreElements() )
      {
        // Each EntityQueue in the table is non-empty, because done removes queues that run dry. So
        // nextMessage always returns a message here, and an entity whose head is in flight is
        // skipped.
        MessageData candidate_msg = en.nextElement().nextMessage();
        if( in_flight.containsKey( candidate_msg.entity_id ) )
          continue;
        
        // Picks the smallest message number across the eligible heads. For example, with heads 17
        // (entity A) and 12 (entity B) and A not in flight, 12 is chosen.
        if( msg == null || msg.message_nr > candidate_msg.message_nr )
          msg = candidate_msg;
      }
      
      // Recording the message under its entity id is what marks it as in flight. done later relies
      // on this entry.
      if( msg != null )
        in_flight.put( msg.entity_id, msg );
          
      return msg;
    }
    
    
    /**
     * Signal to the queue that the given message has been completely processed.
     * Return null if the message is not the one in flight for the entity.
     */
    public synchronized MessageData done( String entity_id, long message_nr, boolean was_delivered )
    throws Exception
    {
      MessageData msg = in_flight.get( entity_id );
      
      // A stale completion, one for a number that is not the entity's current in-flight message,
      // changes nothing and returns null.
      if( msg == null || msg.message_nr != message_nr )
        return null;

      msg.stopTimer();
        
      in_flight.remove( entity_id );
      
      EntityQueue queue = entity_queues.get( entity_id );
      // The in-flight message is always the head of its entity queue, because next only picks
      // heads, so advancing the head removes exactly this message.
      queue.messageSent();
      
      // Empty entity queues are dropped so that next never meets a null head.
      if( queue.hasMore() == false )
        entity_queues.remove( entity_id );
      
      --size;
      
      // A response time is recorded only for deliveries of messages that were sent to the partner.
      // time_sent stays -1 for messages that were locally redirected.
      if( was_delivered && msg.time_sent > 0 )
      {
        owner.getPerfmonInstance().updateSafResponseReceived( System.currentTimeMillis() - msg.time_sent );
      }
      
      return msg;
    }
    
    
    
    public synchronized void stopTimers()
    {
      Enumeration<MessageData> en = in_flight.elements();
      
      while( en.hasMoreElements() )
      {
        MessageData msg = en.nextElement();
          
        msg.stopTimer();
      }
    }
     
     
    @Override
    public synchronized int size()
    {
      return size;
    }
      
    
    public synchronized int inFlight()
    {
      return in_flight.size();
    }
       
        
    /**
     * True while fewer than max_in_flight messages are out.
     */
    public synchronized boolean hasSendSlot()
    {
      return in_flight.size() < max_in_flight;
    }
    
    
    /**
     * The first message for an entity creates its EntityQueue. Later messages go to the tail, so
     * each entity keeps the order of its appends. size counts every queued message, in-flight ones
     * included.
     */
    protected synchronized EntityQueue appendImpl( MessageData message )
    {
      EntityQueue queue = entity_queues.get( message.entity_id );
      
      if( queue == null )
      {
        queue = new EntityQueue( message );
        entity_queues.put( message.entity_id, queue );
      }
      else
      {
        queue.append( message );
      }

      ++size;
        
      return queue;
    }
    
    
    protected synchronized boolean inFlight( MessageData msg )
    {
      // Matches both the entity and the number, so an older message of the same entity does not
      // count as in flight.
      MessageData inflight_msg = in_flight.get( msg.entity_id );
      
      if( inflight_msg == null || inflight_msg.message_nr != msg.message_nr )
        return false;
      
      return true;
    }
 

  } //end: QueueContainer
  
  
  /**
   * A FIFO queue used by the PersistentQueue.QueueContainer class.
   */
  class EntityQueue
  {
    public EntityQueue( MessageData first_message )
    {
      // Clears any link left from an earlier list, so the new queue holds only this message.
      first_message.next  = null;
      head                = first_message;
      tail                = first_message;
    }
    
    
    public void append( MessageData message )
    {
      // An empty queue is removed by done and never reused, so tail is always a live node here.
      tail.next = message;
      tail = message;
    }
    
    
    public MessageData nextMessage()
    {
      return head;
    }
    
    
    public void messageSent()
    {
      // Called only by done, after the head has been sent and completed. The head becomes null
      // when this was the last message.
      head = head.next;
    }
    
    
    public boolean hasMore()
    {
      return (head != null);
    }
    
    
    protected Iteration getIteration()
    {
      return new Iteration();
    }
    
    
    protected class Iteration
    {
      public MessageData next()
      {
        // The first call returns head. Later calls step forward and remember the previous node so
        // delete can unlink it.
        if( current == null )
          current = head;
        else
        {
          previous = current;  
          current  = current.next;
        }
          
        return current;
      }
        
      public boolean hasNext()
      {
        // True before the first call even on an empty list, in which case next then returns null.
        return  current == null || current.next != null; 
      }
      
      public void delete()
      {
        // Unlinking the head moves head forward. Any other node is bypassed through its
        // predecessor.
        if( current == head )
          head = head.next;
        else
          previous.next = current.next;
      }
      
      private Iteration()
      {
      }
      
      private MessageData current   = null;
      private MessageData previous  = null;
        
    } // end: Iteration
    
    
    /**
     * The head of the queue.
     */
    private MessageData head;
   
    
    /**
     * The tail of the queue.
     */
    private MessageData tail;
    
    
  } // end: EntityQueue
  
  
  /**
   * A convenience class for storing information about a queued ActiveActive message.
   * Constructed from an aa_msg_q record, or from a newly stored message.
   */
  class MessageData
  {    
    public MessageData( ResultSet rs )
    throws Exception
    {
      // Columns are read by position, so the aa_get_pending result must supply number, state,
      // entity id, message type, extended type and short data in that order, followed by long
      // data.
      int i = 1;
      
      message_nr    = rs.getLong( i++ );
      state         = rs.getInt( i++ );
      entity_id     = rs.getString( i++ );
      msg_type      = rs.getInt( i++ );
      ext_msg_type  = rs.getInt( i++ );
      msg_data      = rs.getBytes( i++ );
      
      // fall back to the long data column when the short data is NULL
      if(rs.wasNull())
      {
    	  msg_data = rs.getBytes( i++ ) ;
      }
    }
    
    
    public MessageData( long message_nr, int state, String entity_id, int msg_type, int ext_msg_type, byte[] msg_data )
      throws Exception
    {
      this.message_nr   = message_nr;
      this.state        = state;
      this.entity_id    = entity_id;
      this.msg_type     = msg_type;
      this.ext_msg_type = ext_msg_type;
      this.msg_data     = msg_data;
    }
      
      
    public MessageData( long message_nr, String entity_id, ActiveActiveMessage msg )
    throws Exception
    {
      this.message_nr   = message_nr;
      this.entity_id    = entity_id;
      this.msg          = msg;
      this.msg_type     = msg.getMsgType();
      this.ext_msg_type = msg.getExtMsgType();
      
      // A freshly stored message starts in state 1. It already has its message number and field 2
      // set, so send can use it without parsing.
      state             = 1;
        
      msg.putMessageNr( message_nr );
      msg.putField( 2, "1" );
    }
    
    
    public void send()
    throws Exception
    {
      // A fresh timeout handler is created on every send, including resends from onTimeout, so
      // stopTimer always reaches the latest timer.
      timer_handler = new MessageSendTimeout();
      
      if( msg == null )
      {
        if( msg_data == null )
          throw new SQLException( "Illegal database state: aa_msg_q.short_data and aa_msg_q.long_data are both NULL" );
        
        // Messages loaded from the database are decrypted and parsed only when first sent. The
        // encrypted bytes are then dropped, so each message is held in only one form.
        msg  = owner.getParser().newMsg( message_encryptor.decrypt( msg_data ) );
        msg.putMessageNr( message_nr );
        msg.putField( 2, "1" );

        msg_data = null;
      }
      
      // Local redirect, whether for the whole queue or for this message's state, hands the message
      // to the owner's event queue instead of the partner. No send time or sent counter is
      // recorded in that case.
      if ( shouldLocalRedirect() || ActiveActiveMessageData.State.processLocally( state ) )
      {
        owner.getQueue().append( new ActiveLinkEvent.StoreAndForwardMessageLocalRedirect( msg, msg_data, owner.getOwner() ) );
        return;
      }
      else //prepare for the sending of message to partner
      {
        owner.send( msg );

        // Tracing is optional per message; when enabled the event carries the owner, the
        // application name, the message type and the binary message data.
        if (owner.shouldTraceMessage(msg) )
        {
          ActiveLinkMessageToActiveActivePartner event_record = new ActiveLinkMessageToActiveActivePartner
          (
            new AContext[]
            { 
              new ActiveLinkContext(owner.getOwner()),
              new ApplicationContext(App.getName()),
              new MessageContext(msg.getMsgType()) 
            }, 
            new Object[]{msg, msg.getMessageDesc()}
          );
          event_record.setData(msg.getBinaryEventData());
            
            EventRecorder.recordEvent(event_record);            
        }     
        
        // The send time is set after the send, and done uses it to measure the time until the
        // response.
        time_sent = System.currentTimeMillis();
        
        owner.getPerfmonInstance().updateSafMessageSent();
      }
      
    }
    
    
    public void stopTimer()
    {
      Timer timer = timer_handler.getTimer();
      if( timer != null )
        timer.stop();
    }
    
    
    public ActiveActiveMessage getMessage()
    throws Exception
    {
      // Returns the parsed message if there is one. Otherwise it decrypts and parses the stored
      // bytes, the same way send does, and keeps only the parsed form.
      if( msg != null )
        return msg;
      
      if( msg_data == null )
        throw new SQLException( "Illegal database state: aa_msg_q.short_data and aa_msg_q.long_data are both NULL" );
      
      msg = owner.getParser().newMsg( message_encryptor.decrypt( msg_data ) );
      msg.putMessageNr( message_nr );
      msg.putField( 2, "1" );
      
      msg_data = null;
      
      return msg;
    }
    
    
    protected int getMessageType()
    {
      return msg_type;
    }
  
    
    protected int getExtendedMessageType()
    {
      return ext_msg_type;
    }
    
    
    /*
     *	Flag marking the message as aborted.
     */
    
    protected void setHasBeenAborted( boolean has_been_aborted )
    {
      this.has_been_aborted = has_been_aborted;
    }
    

    protected boolean hasBeenAborted()
    {
      return has_been_aborted;
    }
    
    
    /**
     * The unique message identifier.
     */
    private final long message_nr;
    
    
    /**
     * The unique entity identifier, used by "send()" and "inFlight()".
     */
    private final String entity_id;
    
    
    /**
     * The message type.
     */
    private final int msg_type;
        
    
    /**
     * The ext_msg_type of this ActiveActiveMessage.
     */
    private final int ext_msg_type;

    
    /**
     * The state of the message.
     */
    private int state;
    
    
    /**
     * The parsed message. Is null if we only have the encrypted data.
     */
    private ActiveActiveMessage msg = null;
    
        
    /**
     * The encrypted message. Is null if we only have an ActiveActiveMessage.
     */
    private byte[] msg_data = null;
        
    
    /**
     * The handler for the response timeout, which resends or aborts the message.
     */
    private ATimerEventHandler timer_handler = null;

    /**
     * -1 means not yet sent to the partner; done records a response time only when this is
     * positive.
     */
    private long time_sent = -1;
    
    
    /**
     * When set, the next timeout aborts the message without retrying, and completion or abort
     * skips the database write.
     */
    boolean has_been_aborted = false;

    /**
     * The next message in the entity queue.
     */
    private MessageData next = null;
    
    
    /*
     * Inner classes
     */
    
    
    private class MessageSendTimeout extends ATimerEventHandler
    {
      public MessageSendTimeout()
      {
        // Runs timeouts on the owner's event queue, so onTimeout is processed in the same order as
        // other owner events, with timeout_period as the delay.
        super( owner.getQueue(), timeout_period );
      }
      
      
      @Override
      public AConnection getOwner()
      {
        return owner; 
      }
      
      
      @Override
      public ActiveLinkEvent onTimeout( Timer.Event event )
      throws Exception
      {
        // A message flagged as aborted is completed and its slot freed without another attempt.
        if( hasBeenAborted() )
          return abortMessage( entity_id, message_nr );
        
        // Each timeout adds one to the stored retry count. With a transmission_limit of 3, the
        // third timeout returns 3 and the message is aborted; a limit of 0 means it is retried
        // without end.
        final int retry_count = database.messageSendFailed( message_nr );
        
        if( transmission_limit != 0 && retry_count >= transmission_limit )
          return abortMessage( entity_id, message_nr );
        
        // Resends the same message, which also starts a new timer.
        send();
        
        return ActiveLinkEvent.IMPLEMENTATION_EVENT;
      }
     
    } // end: MessageSendTimeout
    
  } // end: MessageData


  /**
   * Database is the only class that maps directly to database objects: ie the queue and storage management 
   * stored procedures. 
   * 
   * It contains no in-memory queues, but tracks the queue_size and which message was last retrieved.
   * 
   * This class is thread-safe.
   */  
  class Database
  {
    public Database() 
    {
    }
    
    
    public synchronized void reset()
    {
      // Marks the database as possibly holding unfetched rows and moves the cursor to -1, so the
      // next fetch starts from the lowest pending message.
      db_has_unretrieved_msgs = true;
      last_message_retrieved  = -1;
    }

    
    public synchronized void resync()
    {
      reset();
      // -1 marks the size as unknown; the next getQueueSize or store reloads it with aa_get_q_len.
      queue_size = -1;
    }
    
    
    public synchronized boolean hasUnretrievedMessages()
    {
      return db_has_unretrieved_msgs;
    }
    
    
    public synchronized long storeMsg( String entity_id, int msg_type, int ext_msg_type, byte[] data, boolean space_in_memory )
    throws Exception 
    {
      // Passes false for abort_older_messages, so no older messages are aborted by the store.
      return storeMsgImpl( entity_id, msg_type, ext_msg_type, data, space_in_memory, false );
    }
    
    
    protected synchronized long storeMsgImpl( String entity_id, int msg_type, int ext_msg_type, byte[] data, boolean space_in_memory, boolean abort_older_messages )
    throws Exception 
    {
      Connection        cn      = null;
      CallableStatement stmt    = null;
      ResultSet         rs      = null;
      
      long message_nr;
      int  aborted_messages;
      
      try
      {
        cn       = JdbcManager.getDefaultConnection();
        stmt     = cn.prepareCall( "{call aa_q_msg(?,?,?,?,?,?,?)}" );
            
        stmt.setInt   ( 1, queue_id );
        stmt.setString( 2, entity_id );
        stmt.setInt   ( 3, msg_type );
        stmt.setInt   ( 4, ext_msg_type );
        
        // Payloads up to SHORT_DATA_BLOCK_SIZE go into the short column and larger ones into the
        // BLOB. For example, 4096 bytes is stored as short and 4097 as long, and the other column
        // is always set to NULL.
        if( data.length <= SHORT_DATA_BLOCK_SIZE )
        {
          stmt.setBytes ( 5, data );
          stmt.setNull( 6, Types.BLOB );
        }
        else
        {
          stmt.setNull  ( 5, Types.VARBINARY );
          stmt.setBytes ( 6, data );
        }
        
        if (abort_older_messages)
        	stmt.setInt(7, 1);
        else
        	stmt.setInt(7, 0);
            
        rs = stmt.executeQuery();
            
        // The procedure must return one row holding the new message number and the count of
        // messages it aborted.
        if( rs.next() == false )
          throw new SQLException( "Illegal database state: stored procedure aa_q_msg should return one row" );
              
        message_nr       = rs.getLong(1);
        aborted_messages = rs.getInt(2);
        
        // Result set and statement are closed and nulled before the commit, so the finally block
        // does not close them again.
        rs.close(); rs = null;
            
        stmt.close(); stmt = null;
        
        JdbcManager.commit( cn );
      }
      finally
      {
        if( rs   != null ) rs.close();
        if( stmt != null ) stmt.close();
        
        JdbcManager.cleanup( cn );
      }
      
      // An unknown size is loaded from the database, which already includes the new row. Otherwise
      // the cache is adjusted: storing one message while aborting 2 gives 1 - 2, a net change of
      // -1.
      if( queue_size < 0 )
      {
        initQueueSize();
      }
      else
      {
        queue_size += 1 - aborted_messages;
      }
      
      // the new message is kept in memory, so it need not be fetched from the db
    
      if( space_in_memory == true && db_has_unretrieved_msgs == false )
        last_message_retrieved = message_nr;
      else
      {
        // we have to go to the db to find out which one to send next
        db_has_unretrieved_msgs = true;
      }
      
      return message_nr;
    }
    
    
    /**
     * Not synchronized because it reads no Database fields. A message number that is not found
     * gives null.
     */
    public MessageData getMessageData( long message_nr )
    throws Exception
    {
      Connection        cn   = null;
      CallableStatement stmt = null;
      ResultSet         rs   = null;
      
      MessageData message_data = null;
      
      try
      {
        cn       = JdbcManager.getDefaultConnection();
        stmt     = cn.prepareCall("{call aa_get_msg (?)}" );
            
        stmt.setLong( 1, message_nr );
        
        rs = null;
        if( stmt.execute() )
          rs = stmt.getResultSet();
        
        if( rs != null && rs.next() )
        {
          int i    = 1;
          
          // Reads nine columns by position. The finish code, creation date and retry count are
          // read and discarded, and the long data is read only when the short data is NULL.
          message_nr           = rs.getLong( i++ );
          rs.getInt( i++ );                             // finish code
          int state            = rs.getInt( i++ );
          String entity_id     = rs.getString( i++ );
          int msg_type         = rs.getInt( i++ );
          int ext_msg_type     = rs.getInt( i++ );
          new DateTime( rs.getTimestamp( i++ ) );       // creation date
          rs.getInt( i++ );                             // retry count
          byte[] msg_data      = rs.getBytes( i++ );
          
          if( rs.wasNull() )
          {
            msg_data  = rs.getBytes( i++ );
          }
          
          message_data = new MessageData( message_nr, state, entity_id, msg_type, ext_msg_type, msg_data );
        }
        
        JdbcManager.commit( cn, stmt, rs );
      }
      finally
      {
        JdbcManager.cleanup( cn, stmt, rs );
      }
      
      return message_data;
    }
    
    
    /**
     * Called when (a) there are an insufficient number of messages in-memory and (b) 
     * there are unretrieved messages.
     * 
     * Up to "in_memory_queue_size - in_memory" messages are fetched from the database, (in order of message_nr) 
     * starting at "last_message_retrieved". This method also resets "db_has_unretrieved_msgs".
     */
    public synchronized Enumeration<MessageData> getMoreMessages( int in_memory )
    throws Exception
    {
      // Asks for just enough rows to fill the window. For example, a window of 500 with 20 in
      // memory fetches at most 480.
      final int fetch_size = in_memory_queue_size - in_memory;
      
      // Returns an empty enumeration without a database call when nothing is known to be pending
      // or the window is already full.
      if( db_has_unretrieved_msgs == false || fetch_size <= 0 )
        return new Vector<MessageData>().elements();
      
      Connection        cn   = null;
      CallableStatement stmt = null;
      ResultSet         rs   = null;
   
      try
      {
        cn       = JdbcManager.getDefaultConnection();
        stmt     = cn.prepareCall("{call aa_get_pending(?,?,?,?)}" );
            
        stmt.setInt( 1, queue_id );
        stmt.setLong( 2, last_message_retrieved );
        // The local-redirect flag is passed to aa_get_pending, so which rows it returns can depend
        // on it.
        stmt.setInt( 3, shouldLocalRedirect() ? 1 : 0 );
        stmt.setInt( 4, fetch_size );
        
        rs = stmt.executeQuery(); 
        
        Vector<MessageData> messages = new Vector<>();
        while( rs.next() )
        {
          MessageData msg = new MessageData( rs );
          messages.addElement( msg );
          
          // The cursor keeps the highest number seen, so the next call continues after it even if
          // rows arrive out of order.
          if( msg.message_nr > last_message_retrieved )
            last_message_retrieved = msg.message_nr;
        }
        
        // A full block means more rows may remain. A short block, such as 300 of 480, marks the
        // database as drained until a later store or reset.
        db_has_unretrieved_msgs = (messages.size() == fetch_size);
        
        JdbcManager.commit( cn, stmt, rs );
        
        return messages.elements();
      }
      finally
      {
        JdbcManager.cleanup( cn, stmt, rs );
      }
    }

       
    public synchronized void messageDelivered( long message_nr )
    throws Exception
    {
      // Acknowledges with the delete flag set to 1, asking aa_ack_msg to delete the completed
      // message.
      messageDeliveredImpl(message_nr, true);
    }

    
    /**
     * Relies on the caller holding the Database lock, because it decrements queue_size without
     * taking the lock itself.
     */
    protected void messageDeliveredImpl( long message_nr, boolean delete_completed_messages )
    throws SQLException
    {
      Connection        cn   = null;
      CallableStatement stmt = null;
      
      try
      {
        cn       = JdbcManager.getDefaultConnection();
        stmt     = cn.prepareCall("{call aa_ack_msg(?,?)}");
            
        stmt.setLong(1 , message_nr);
        stmt.setInt(2, delete_completed_messages ? 1 : 0);
        
        stmt.executeUpdate();
        
        JdbcManager.commit(cn, stmt);
      }
      finally
      {
        JdbcManager.cleanup( cn, stmt );
      }
          
      --queue_size;
    }


    /**
     * Returns the retry count that aa_msg_sendfail reports after recording the failure.
     * MessageSendTimeout compares it with transmission_limit.
     */
    public synchronized int messageSendFailed( long message_nr )
    throws SQLException
    {
      Connection        cn   = null;
      CallableStatement stmt = null;
      ResultSet         rs   = null;
      
      try
      {
        cn       = JdbcManager.getDefaultConnection();
        stmt     = cn.prepareCall("{call aa_msg_sendfail(?)}");
            
        stmt.setLong(1 , message_nr);
        
        rs = stmt.executeQuery();
            
        if( rs.next() == false )
          throw new SQLException( "Illegal database state: stored procedure aa_msg_sendfail should return one row" );
        
        int retry_count = rs.getInt( 1 );
       
        JdbcManager.commit( cn, stmt, rs );
        
        return retry_count;
      }
      finally
      {
        JdbcManager.cleanup( cn, stmt, rs );
      }
    }


    public synchronized void messageAborted( long message_nr )
    throws Exception
    {
      // Aborts with the delete flag 0, so aa_abort_msg is asked not to delete the message.
      messageAbortedImpl( message_nr, false );
    }

    
    /**
     * Like messageDeliveredImpl, it depends on the caller's lock for the queue_size decrement.
     */
    protected void messageAbortedImpl( long message_nr, boolean delete_completed_messages )
    throws SQLException
    {
      Connection        cn   = null;
      CallableStatement stmt = null;
      
      try
      {
        cn       = JdbcManager.getDefaultConnection();
        stmt     = cn.prepareCall("{call aa_abort_msg(?,?)}");
            
        stmt.setLong(1 , message_nr);
        stmt.setInt(2, delete_completed_messages ? 1 : 0);
        
        stmt.executeUpdate();
       
        JdbcManager.commit( cn, stmt );
      }
      finally
      {
        JdbcManager.cleanup( cn, stmt );
      }
      
      --queue_size;
    }

    
    public synchronized void updateState( long message_nr, int new_state, boolean remove_from_queue )
    throws Exception
    {
      updateStateImpl(message_nr, new_state, remove_from_queue, false);
    }
    
    protected void updateStateImpl( long message_nr, int new_state, boolean remove_from_queue, boolean delete_completed_messages )
    throws SQLException
    {
      Connection        cn   = null;
      CallableStatement stmt = null;
      
      try
      {
        cn       = JdbcManager.getDefaultConnection();
        stmt     = cn.prepareCall("{call aa_update_msg(?,?,?)}");
            
        stmt.setLong(1 , message_nr);
        stmt.setInt(2, new_state);
        stmt.setInt(3, delete_completed_messages ? 1 : 0);
        
        stmt.executeUpdate();
       
        JdbcManager.commit( cn, stmt );
      }
      finally
      {
        JdbcManager.cleanup( cn, stmt );
      }
      
      // Only a state change that ends the message reduces the cached size; intermediate states
      // leave it unchanged.
      if( remove_from_queue == true )
      {
        --queue_size;
      }
    }

    
    public synchronized int getQueueSize()
    throws SQLException
    {
      // A cached value of -1 or less is treated as unknown and loaded once from the database.
      if( queue_size < 0 )
      {
        initQueueSize();
      }
      
      return queue_size;
    }
    
    
    /*
     * Private methods
     */
    
    private synchronized void initQueueSize()
    throws SQLException
    {
      Connection        cn   = null;
      CallableStatement stmt = null;
      ResultSet         rs   = null;
      
      try
      {
        cn = JdbcManager.getDefaultConnection();
        stmt = cn.prepareCall( "{call aa_get_q_len(?)}" );
            
        stmt.setInt( 1, queue_id );
        
        rs = stmt.executeQuery();
            
        if( rs.next() == false )
          throw new SQLException( "Illegal database state: stored procedure aa_get_q_len should return one row" );
        
        queue_size = rs.getInt( 1 );
        
        JdbcManager.commit( cn, stmt, rs );
      }
      finally
      {
        JdbcManager.cleanup( cn, stmt, rs );
      }
    }
    
        
    /*
     * Private members
     */
    
    /**
     * Set to true if the database probably contains messages starting at 
     * "last_message_retrieved", set to false otherwise.
     */
    private boolean db_has_unretrieved_msgs = true;
  
  
    /**
     * The message number of the last message retrieved from the database.
     */
    private long last_message_retrieved = -1;
    
    
    /**
     * The number of messages in the queue (this includes undelivered messages
     * both in- and outside of the JVM).
     */
    private int queue_size = -1;

  } // end: Database
  
  
  /*
   *	Private members
   */
  protected AClientConnection.EQueueTypes queue_type;
 
  
  /**
   * Size limit, in bytes, for storing encrypted data in the short column. Larger payloads go to
   * the BLOB column.
   */
  private static final int  SHORT_DATA_BLOCK_SIZE  = 4096;
  
  /**
   * Suffix of the registry key under which start registers the container.
   */
  private static final String Q_CONTAINER_INST  = ".queue_container";
  /**
   * Suffix of the registry key for the container's entity queues.
   */
  private static final String NUM_ENTITIES_INST = ".entity_queues";
  
  
  private final int queue_id;


  /**
   * Upper bound on messages held in memory. getMoreMessages fills up to it, and storeAndForward
   * adds to memory only below it.
   */
  private final int in_memory_queue_size;
    
  
  /**
   * The window must shrink to this many messages or fewer before getMoreMessages fetches again.
   */
  private final int queue_refresh_size;
  
  
  /**
   * Total number of messages that may be in flight, across all entities. Each entity may have only
   * one.
   */
  private final int max_in_flight;
  
  
  /**
   * Delay given to each MessageSendTimeout before it resends or aborts.
   */
  private final int timeout_period;
  
  
  /**
   * Number of send failures after which a message is aborted; 0 disables the limit.
   */
  private final int transmission_limit;
  
  
  private final AClientConnection owner;
  
  private final Database database;
  
  
  /**
   * Not final, because resync replaces it. close closes the current one.
   */
  private AMessageEncryptor message_encryptor;
    
  /**
   * null means stopped. Every method that touches in-memory state checks it under the queue lock,
   * because stop can clear it at any time.
   */
  private QueueContainer queue_container = null;
     
  /**
   * Set to true while getMoreMessages() is fetching messages from the database.
   */
  private boolean getting_more_messages = false;
 
  /**
   * Set to true if the Queue is "local redirect" i.e. if messages are to be resubmitted locally.
   */
  private boolean local_redirect = false;
  /**
   * Dedicated lock for local_redirect, so reads of the flag need not take the queue's monitor.
   */
  private Object  local_redirect_mutex = new Object();
} // end: PersistentQueue
