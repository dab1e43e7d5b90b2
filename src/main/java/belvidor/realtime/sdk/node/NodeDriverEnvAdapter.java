/*
 * Wraps one of four node driver environments (interchange driver, POS entity, POS entity emulator,
 * integration driver) behind a single object, so callers can ask for names, queues, leadership,
 * keys, status and event recording without knowing which kind they hold. Each constructor fills
 * exactly one field, and no other code assigns the fields, so the kind is fixed for the adapter's
 * lifetime. Every delegating method tests the fields for null in turn and forwards the call to the
 * first one set. An operation the held kind does not offer throws UnsupportedOperationException.
 * If the constructor was given null, every delegating method instead throws XSoftwareFailure.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Provides a consistent interface to the varying environments that it stores.
 */
public class NodeDriverEnvAdapter
{

  /**
   * Set only by the interchange constructor; the null test on this and its three siblings is how
   * the delegating methods choose their target.
   */
  private AInterchangeDriverEnvironment interchange_driver_env;
  /**
   * Set only by the POS entity constructor; stays null for every other kind of adapter.
   */
  private APosEntityEnvironment         pos_entity_env;
  /**
   * Set only by the emulator constructor; stays null for every other kind of adapter.
   */
  private APosEntityEmulatorEnvironment pos_entity_emulator_env;
  /**
   * Set only by the integration constructor; stays null for every other kind of adapter.
   */
  private AIntegrationDriverEnvironment integration_driver_env;

  
  /**
   * Constructs a new adapter.
   * 
   * @param interchange_driver_env
   *        The interchange driver environment to adapt.
   */
  public NodeDriverEnvAdapter(AInterchangeDriverEnvironment interchange_driver_env) 
  {
    // A null argument leaves all four fields null, so every is...Environment check returns false
    // and each delegating method falls through to XSoftwareFailure rather than failing here.
    this.interchange_driver_env = interchange_driver_env;
  }
  
  
  /**
   * Constructs a new adapter.
   * 
   * @param pos_entity_env
   *        The pos entity environment to adapt.
   */
  public NodeDriverEnvAdapter(APosEntityEnvironment pos_entity_env)
  {
    // As with the other constructors, only this field is filled, so the other three checks stay
    // false for the adapter's lifetime.
    this.pos_entity_env = pos_entity_env;
  }
  
  /**
   * Constructs a new adapter.
   * 
   * @param pos_entity_emulator_env
   *        The pos entity emulator environment to adapt.
   */
  public NodeDriverEnvAdapter(APosEntityEmulatorEnvironment pos_entity_emulator_env)
  {
    // Passing null here yields an adapter with no environment, the same as the other constructors.
    this.pos_entity_emulator_env = pos_entity_emulator_env;
  }
  
  /**
   * Constructs a new adapter.
   * 
   * @param integration_driver_env
   *        The integration driver environment to adapt.
   */
  public NodeDriverEnvAdapter(AIntegrationDriverEnvironment integration_driver_env)
  {
    // Once this field is set, the adapter can only answer the operations the integration branches
    // support; see getQueue and updateStatus for the ones that throw.
    this.integration_driver_env = integration_driver_env;
  }
  
  
  /**
   * Checks whether this environment contains an interchange environment
   * 
   * @return <code>true</code> if it does
   */
  public boolean isInterchangeDriverEnvironment() 
  {
    // Because only one field is ever set, at most one of the four is...Environment checks returns
    // true.
    return interchange_driver_env != null;
  }
  
  /**
   * Checks whether this environment contains a pos entity environment.
   * 
   * @return <code>true</code> if it does
   */
  public boolean isPosEntityEnvironment() 
  {
    return pos_entity_env != null;
  }
  
  /**
   * Checks whether this environment contains a pos entity emulator environment.
   * 
   * @return <code>true</code> if it does
   */
  public boolean isPosEntityEmulatorEnvironment() 
  {
    return pos_entity_emulator_env != null;
  }
  
  

  /** See {@link #isInterchangeDriverEnvironment()} */
  public boolean isIntegrationDriverEnvironment() 
  {
    // Same null test as the other three checks; the delegating methods rely on these checks rather
    // than reading the fields directly.
    return integration_driver_env != null;
  }
  
  
  
  /**
   * Gets the AInterchangeDriverEnvironment object.
   * 
   * @return the AInterchangeDriverEnvironment object which is the subject of this adapter or <code>null</code> if
   *         they do not relate.
   */
  public AInterchangeDriverEnvironment getInterchangeDriverEnvironment() 
  {
    // Returns null for adapters built from another kind, so callers should test
    // isInterchangeDriverEnvironment first or handle null.
    return interchange_driver_env;
  }
  
  /**
   * Gets the APosEntityEnvironment object.
   * 
   * @return the APosEntityEnvironment object which is the subject of this adapter or <code>null</code> if they do not
   *         relate.
   */
  public APosEntityEnvironment getPosEntityEnvironment()
  {
    return pos_entity_env;
  }

  /**
   * Gets the APosEntityEmulatorEnvironment object.
   * 
   * @return the APosEntityEmulatorEnvironment object which is the subject of this adapter or <code>null</code> if
   *         they do not relate.
   */
  public APosEntityEmulatorEnvironment getPosEntityEmulatorEnvironment()
  {
    return pos_entity_emulator_env;
  }
  
  /** See {@link #getInterchangeDriverEnvironment()} */
  public AIntegrationDriverEnvironment getIntegrationDriverEnvironment()
  {
    // Null unless the integration constructor was used.
    return integration_driver_env;
  }

  
  /**
   * See {@link AInterchangeDriverEnvironment#getName()},
   * {@link APosEntityEnvironment#getName()},
   * {@link APosEntityEmulatorEnvironment#getName()} and
   * {@link AIntegrationDriverEnvironment#getName()}
   */
  public String getName()
  {
    // The checks run interchange, POS entity, emulator, integration; since only one field is set,
    // the order does not change which environment answers. The same order is the template for the
    // methods below.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.getName();
    }
    else if (isPosEntityEnvironment())
    {
      return pos_entity_env.getName();
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      return pos_entity_emulator_env.getName();
    }
    else if (isIntegrationDriverEnvironment())
    {
      return integration_driver_env.getName();
    }
    else
    {
      // Reached only when the adapter was constructed with a null environment.
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#getQueue()}, {@link APosEntityEnvironment#getQueue()} and
   * {@link APosEntityEmulatorEnvironment#getQueue()}
   */
  public Queue getQueue()
  {
    // Supported for three kinds; an integration adapter throws UnsupportedOperationException
    // instead of returning null.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.getQueue();
    }
    else if (isPosEntityEnvironment())
    {
      return pos_entity_env.getQueue();
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      return pos_entity_emulator_env.getQueue();
    }
    else if (isIntegrationDriverEnvironment())
    {
      // UnsupportedOperationException marks a call the held kind does not offer, which is separate
      // from the XSoftwareFailure thrown when no environment is held at all.
      throw new UnsupportedOperationException();
    }
    else 
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }

  
  /**
   * See {@link AInterchangeDriverEnvironment#getUserParameter()},
   * {@link APosEntityEnvironment#getUserParameter()},
   * {@link APosEntityEmulatorEnvironment#getUserParameter()} and
   * {@link AIntegrationDriverEnvironment#getUserParameters()}
   */
  public String getUserParameter()
  {
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.getUserParameter();
    }
    else if (isPosEntityEnvironment())
    {
      return pos_entity_env.getUserParameter();
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      return pos_entity_emulator_env.getUserParameter();
    }
    else if (isIntegrationDriverEnvironment())
    {
      // The integration environment exposes getUserParameters, and its String result is returned
      // exactly as the other kinds' getUserParameter results are.
      return integration_driver_env.getUserParameters();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AIntegrationDriverEnvironment#getSupportTeam()}
   * @return int
   */
  public int getSupportTeam()
  {
    // The integration check comes first here because it is the only kind that offers a support
    // team; for example, an interchange adapter fails the first test, passes the second and throws
    // UnsupportedOperationException.
    if (isIntegrationDriverEnvironment())
    {
      return integration_driver_env.getSupportTeam();
    }
    else if (isInterchangeDriverEnvironment() || isPosEntityEnvironment() || isPosEntityEmulatorEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#isConnectedToTranmgr()},
   * {@link APosEntityEnvironment#isConnectedToTranmgr()} and
   * {@link APosEntityEmulatorEnvironment#isConnectedToTranmgr()}
   */
  public boolean isConnectedToTranmgr()
  {
    // Integration adapters throw UnsupportedOperationException here, so this cannot be used as a
    // uniform connectivity probe across all four kinds.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.isConnectedToTranmgr();
    }
    else if (isPosEntityEnvironment())
    {
      return pos_entity_env.isConnectedToTranmgr();
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      return pos_entity_emulator_env.isConnectedToTranmgr();
    }
    else if (isIntegrationDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#isActiveActive()},
   * {@link APosEntityEnvironment#isActiveActive()},
   * {@link APosEntityEmulatorEnvironment#isActiveActive()} and
   * {@link AIntegrationDriverEnvironment#isActiveActive()}
   */
  public boolean isActiveActive()
  {
    // Supported by all four kinds, so only a null-built adapter fails.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.isActiveActive();
    }
    else if (isPosEntityEnvironment())
    {
      return pos_entity_env.isActiveActive();
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      return pos_entity_emulator_env.isActiveActive();
    }
    else if (isIntegrationDriverEnvironment())
    {
      return integration_driver_env.isActiveActive();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#isConnectedToActiveActivePartner()},
   * {@link APosEntityEnvironment#isConnectedToActiveActivePartner()},
   * {@link APosEntityEmulatorEnvironment#isConnectedToActiveActivePartner()} and
   * {@link AIntegrationDriverEnvironment#isConnectedToActiveActivePartner()}
   */
  public boolean isConnectedToActiveActivePartner()
  {
    // Like isActiveActive, every kind forwards the call; the result comes straight from the held
    // environment.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.isConnectedToActiveActivePartner();
    }
    else if (isPosEntityEnvironment())
    {
      return pos_entity_env.isConnectedToActiveActivePartner();
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      return pos_entity_emulator_env.isConnectedToActiveActivePartner();
    }
    else if (isIntegrationDriverEnvironment())
    {
      return integration_driver_env.isConnectedToActiveActivePartner();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#isSinkNode()}
   */
  public boolean isSinkNode()
  {
    // Only interchange drivers report this; all other kinds throw UnsupportedOperationException.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.isSinkNode();
    }
    else if (isPosEntityEnvironment() || isPosEntityEmulatorEnvironment() || isIntegrationDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#isSourceNode()}
   */
  public boolean isSourceNode()
  {
    // Mirrors isSinkNode: only an interchange adapter answers.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.isSourceNode();
    }
    else if (isPosEntityEnvironment() || isPosEntityEmulatorEnvironment() || isIntegrationDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#isElectedLeader(java.lang.String)},
   * {@link APosEntityEnvironment#isElectedLeader(java.lang.String)},
   * {@link APosEntityEmulatorEnvironment#isElectedLeader(java.lang.String)} and
   * {@link AIntegrationDriverEnvironment#isElectedLeader(java.lang.String)}
   * 
   * @param election_context
   *        The election context.
   * @return <code>true</code> if this driver is the leader, otherwise <code>false</code>.
   * @exception XLeadershipElectionPending
   *            If leadership election is pending.
   */
  public boolean isElectedLeader(String election_context)
  throws XLeadershipElectionPending
  {
    // XLeadershipElectionPending thrown by the held environment propagates unchanged, and the
    // election context string is passed through as given, including null.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.isElectedLeader(election_context);
    }
    else if (isPosEntityEnvironment())
    {
      return pos_entity_env.isElectedLeader(election_context);
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      return pos_entity_emulator_env.isElectedLeader(election_context);
    }
    else if (isIntegrationDriverEnvironment())
    {
      return integration_driver_env.isElectedLeader(election_context);
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#registerElectionContext(java.lang.String)},
   * {@link APosEntityEnvironment#registerElectionContext(java.lang.String)},
   * {@link APosEntityEmulatorEnvironment#registerElectionContext(java.lang.String)} and
   * {@link AIntegrationDriverEnvironment#registerElectionContext(java.lang.String)}
   * 
   * @param election_context
   *            The context to register for.
   */
  public void registerElectionContext(String election_context)
  {
    // Forwards to whichever kind is held; every kind supports registration, so only a null-built
    // adapter throws.
    if (isInterchangeDriverEnvironment())
    {
      interchange_driver_env.registerElectionContext(election_context);
    }
    else if (isPosEntityEnvironment())
    {
      pos_entity_env.registerElectionContext(election_context);
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      pos_entity_emulator_env.registerElectionContext(election_context);
    }
    else if (isIntegrationDriverEnvironment())
    {
      integration_driver_env.registerElectionContext(election_context);
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#relayKeySyncToActiveActivePartner()}
   */
  public boolean relayKeySyncToActiveActivePartner()
  {
    // Interchange only; the boolean comes directly from the interchange environment.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.relayKeySyncToActiveActivePartner();
    }
    else if (isPosEntityEnvironment() || isPosEntityEmulatorEnvironment() || isIntegrationDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#relaySignOnToActiveActivePartner()}
   */
  public boolean relaySignOnToActiveActivePartner()
  {
    // Interchange only, with the same branch shape as relayKeySyncToActiveActivePartner.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.relaySignOnToActiveActivePartner();
    }
    else if (isPosEntityEnvironment() || isPosEntityEmulatorEnvironment() || isIntegrationDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#getSinkNodeName()}, {@link APosEntityEmulatorEnvironment#getSinkNodeName()}
   * and {@link AIntegrationDriverEnvironment#getSinkNodeName()}.
   */
  public String getSinkNodeName()
  {
    // The POS entity and emulator kinds split the two sides. The emulator answers for the sink and
    // the POS entity throws, while getSourceNodeName is the reverse. The key methods below follow
    // the same split.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.getSinkNodeName();
    }
    else if (isPosEntityEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      return pos_entity_emulator_env.getSinkNodeName();
    }
    else if (isIntegrationDriverEnvironment())
    {
      return integration_driver_env.getSinkNodeName();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#getSourceNodeName()}, {@link APosEntityEnvironment#getSourceNodeName()}
   * and {@link AIntegrationDriverEnvironment#getSourceNodeName()}.
   */
  public String getSourceNodeName()
  {
    // For example, an emulator adapter fails the interchange and POS entity tests, then matches
    // the emulator test and throws UnsupportedOperationException.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.getSourceNodeName();
    }
    else if (isPosEntityEnvironment())
    {
      return pos_entity_env.getSourceNodeName();
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else if (isIntegrationDriverEnvironment())
    {
      return integration_driver_env.getSourceNodeName();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * Returns the PID for pos entities and integration drivers.
   * 
   * @return See {@link APosEntityEnvironment#getParticipantId()} or {@link AIntegrationDriverEnvironment#getParticipantId()}.
   *         Not supported for interchange drivers and emulators.
   */
  public Integer getParticipantId()
  {
    // Returns the held environment's Integer as is, so the result may be null if that environment
    // returns null.
    if (isInterchangeDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else if (isPosEntityEnvironment())
    {
      return pos_entity_env.getParticipantId();
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else if (isIntegrationDriverEnvironment())
    {
      return integration_driver_env.getParticipantId();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#getSinkNodeKwp()} and {@link APosEntityEmulatorEnvironment#getSinkNodeKwp()}.
   */
  public DesKwp getSinkNodeKwp()
  throws Exception
  {
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.getSinkNodeKwp();
    }
    else if (isPosEntityEnvironment() || isIntegrationDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      return pos_entity_emulator_env.getSinkNodeKwp();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#getSourceNodeKwp()} and
   * {@link APosEntityEnvironment#getSourceNodeKwp()}
   */
  public DesKwp getSourceNodeKwp()
  throws Exception
  {
    // Source-side counterpart of getSinkNodeKwp: interchange and POS entity answer, while emulator
    // and integration throw UnsupportedOperationException.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.getSourceNodeKwp();
    }
    else if (isPosEntityEnvironment())
    {
      return pos_entity_env.getSourceNodeKwp();
    }
    else if (isPosEntityEmulatorEnvironment() || isIntegrationDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#generateSinkNodeKwp()} and {@link APosEntityEmulatorEnvironment#generateSinkNodeKwp()}.
   */
  public void generateSinkNodeKwp()
  throws Exception
  {
    // Supported by the same two kinds as getSinkNodeKwp; the held environment does the generation
    // and any failure it raises propagates.
    if (isInterchangeDriverEnvironment())
    {
      interchange_driver_env.generateSinkNodeKwp();
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      pos_entity_emulator_env.generateSinkNodeKwp();
    }
    else if (isPosEntityEnvironment() || isIntegrationDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#generateSourceNodeKwp()}.
   */
  public void generateSourceNodeKwp()
  throws Exception
  {
    // Only the interchange kind can generate a source key; the POS entity can get and load one but
    // throws here.
    if (isInterchangeDriverEnvironment())
    {
      interchange_driver_env.generateSourceNodeKwp();
    }
    else if (isPosEntityEnvironment() || isPosEntityEmulatorEnvironment() || isIntegrationDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#loadSinkNodeKwp(java.lang.String, java.lang.String)} and
   * {@link APosEntityEmulatorEnvironment#loadSinkNodeKwp(java.lang.String, java.lang.String)}.
   */
  public boolean  loadSinkNodeKwp(String key, String check_digits)
  throws Exception
  {
    // The key and check digits are passed through unchanged, and the boolean result comes from the
    // held environment; this method does no validation of its own.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.loadSinkNodeKwp(key, check_digits);
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      return pos_entity_emulator_env.loadSinkNodeKwp(key, check_digits);
    }
    else if (isPosEntityEnvironment() || isIntegrationDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#loadSourceNodeKwp(java.lang.String, java.lang.String)} and
   * {@link APosEntityEnvironment#loadSourceNodeKwp(java.lang.String, java.lang.String)}.
   */
  public boolean loadSourceNodeKwp(String key, String check_digits)
  throws Exception
  {
    // Source-side load: interchange and POS entity accept it, while emulator and integration throw
    // UnsupportedOperationException.
    if (isInterchangeDriverEnvironment())
    {
      return interchange_driver_env.loadSourceNodeKwp(key, check_digits);
    }
    else if (isPosEntityEnvironment())
    {
      return pos_entity_env.loadSourceNodeKwp(key, check_digits);
    }
    else if (isPosEntityEmulatorEnvironment() || isIntegrationDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#updateStatus(int, java.lang.String)},
   * {@link APosEntityEnvironment#updateStatus(int, java.lang.String)} and
   * {@link APosEntityEmulatorEnvironment#updateStatus(int, java.lang.String)}.
   */
  public void updateStatus(int status_condition, String status)
  throws Exception
  {
    // The status condition and text are forwarded unchanged; integration adapters throw, unlike
    // recordEvent, which all four kinds accept.
    if (isInterchangeDriverEnvironment())
    {
      interchange_driver_env.updateStatus(status_condition, status);
    }
    else if (isPosEntityEnvironment())
    {
      pos_entity_env.updateStatus(status_condition, status);
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      pos_entity_emulator_env.updateStatus(status_condition, status);
    }
    else if (isIntegrationDriverEnvironment())
    {
      throw new UnsupportedOperationException();
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#recordEvent(java.lang.Throwable)},
   * {@link APosEntityEnvironment#recordEvent(java.lang.Throwable)}, {@link APosEntityEmulatorEnvironment#recordEvent(java.lang.Throwable)} and
   * {@link AIntegrationDriverEnvironment#recordEvent(java.lang.Throwable)}.
   */
  public void recordEvent(Throwable e)
  {
    // Every kind records the Throwable, but a null-built adapter throws XSoftwareFailure even
    // here. Code that calls this from an error handler can therefore get a new exception instead
    // of a recorded one.
    if (isInterchangeDriverEnvironment())
    {
      interchange_driver_env.recordEvent(e);
    }
    else if (isPosEntityEnvironment())
    {
      pos_entity_env.recordEvent(e);
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      pos_entity_emulator_env.recordEvent(e);
    }
    else if (isIntegrationDriverEnvironment())
    {
      integration_driver_env.recordEvent(e);
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
  
  /**
   * See {@link AInterchangeDriverEnvironment#recordEvent(belvidor.realtime.sdk.eventrecorder.AEventRecord)},
   * {@link APosEntityEnvironment#recordEvent(belvidor.realtime.sdk.eventrecorder.AEventRecord)},
   * {@link APosEntityEmulatorEnvironment#recordEvent(belvidor.realtime.sdk.eventrecorder.AEventRecord)} and
   * {@link AIntegrationDriverEnvironment#recordEvent(belvidor.realtime.sdk.eventrecorder.AEventRecord)}.
   */
  public void recordEvent(AEventRecord event)
  {
    // Overload for a prepared AEventRecord, with the same branch order and the same failure when
    // no environment is held.
    if (isInterchangeDriverEnvironment())
    {
      interchange_driver_env.recordEvent(event);
    }
    else if (isPosEntityEnvironment())
    {
      pos_entity_env.recordEvent(event);
    }
    else if (isPosEntityEmulatorEnvironment())
    {
      pos_entity_emulator_env.recordEvent(event);
    }
    else if (isIntegrationDriverEnvironment())
    {
      integration_driver_env.recordEvent(event);
    }
    else
    {
      throw new XSoftwareFailure("Node driver environment not set.");
    }
  }
  
}
