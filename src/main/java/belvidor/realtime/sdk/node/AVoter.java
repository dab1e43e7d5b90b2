package belvidor.realtime.sdk.node;

import java.util.Hashtable;
import java.util.Iterator;

import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This abstract class takes care of peer-to-peer leader election and
 * relies only on timers and method invocations of other AVoters.
 * Elections can be kept apart in separate election contexts.
 * <p>
 * The <i>lost_leader_timeout</i> passed to the constructor controls how long a
 * follower may go without a leadership notification from the leader before it
 * starts a new election.
 * <p>
 * The leader may give up its leadership by an explicit invocation of
 * <i>relinquishLeadership()</i>, after which a new election is run.
 */

public abstract class AVoter implements Timer.ICallbackUser {
    /**
     * Context key used by the constructor's first election and by getElection() whenever a null
     * context is passed.
     */
    public static final String DEFAULT_CONTEXT = "DEFAULT_CONTEXT";

    private String owner;
    private String voter_id;

    private long notification_frequency; // in millisecs
    private long lost_leader_timeout; // in millisecs
    private long vote_timeout; // in millisecs
    private long vote_repeat_limit;

    /**
     * Keyed by context name; each Election object is also the monitor that guards its own state.
     */
    private Hashtable<String, Election> election_contexts;

    private class Election {
        /**
         * Marks a seed that must be taken again; getInitialSeed() replaces it with the current
         * time on next use.
         */
        public static final long NO_SEED = Long.MAX_VALUE;

        public String election_context;

        /**
         * A lower seed wins requestVote(), so the voter that has held its seed longest is
         * favoured.
         */
        public long initial_seed = NO_SEED;
        public boolean elected_leader = false;
        public boolean election_pending = true;
        public boolean election_started = false;
        /**
         * Set with no lock held and read by the vote loop in runLeadershipElection(); close() sets
         * it true to cut that loop short.
         */
        public boolean election_closed = true;

        /**
         * One entry per remote voter still owing an answer; the election is won once this is
         * empty.
         */
        public Hashtable<IRemoteVoter, Timer> pending_votes;
        public Timer notification_timer;
        public long last_notification_time;

        public Election(String context) {
            pending_votes = new Hashtable<IRemoteVoter, Timer>();
            notification_timer = null;

            election_context = context;
            // Taken when the context is created, so an older context outranks one registered or
            // relinquished later.
            initial_seed = System.currentTimeMillis();
        }

        /**
         * Both outcomes start a notification timer: the leader uses it to send heartbeats, a
         * follower uses it to watch for a missing leader.
         */
        private synchronized void electionOver(boolean won_election) {
            if (won_election) {
                elected_leader = true;
                election_pending = false;
                // The record hook is called before the notify hook on both branches, so subclasses
                // can store state before reacting to it.
                recordElectedLeader(election_context);
                notifyElectedLeader(election_context);
            } else {
                elected_leader = false;
                election_pending = false;

                // stop also any pending votes
                Iterator<Timer> timer_iter = pending_votes.values().iterator();
                while (timer_iter.hasNext()) {
                    Timer timer = timer_iter.next();
                    timer.stop();
                }
                pending_votes.clear();

                recordElectedFollower(election_context);
                notifyElectedFollower(election_context);
            }

            LeadershipNotificationTimer user_ref = new LeadershipNotificationTimer(election_context);

            // Only one notification timer may run at a time; otherwise two heartbeat chains would
            // run for one context.
            if (null != notification_timer) {
                notification_timer.stop();
            }

            // A new follower gets a full lost_leader_timeout from this moment before it may start
            // a new election.
            last_notification_time = System.currentTimeMillis();
            notification_timer = new Timer(AVoter.this, notification_frequency, user_ref);
        }

        /**
         * Leaves pending_votes as they are; callers run close() first so no old vote timers
         * remain.
         */
        private synchronized void startElection() {
            if (null != notification_timer) {
                notification_timer.stop();
                notification_timer = null;
            }
            // notification_timer is not needed during an election
            election_pending = true;
            elected_leader = false;
            election_started = true;
            election_closed = false;
        }

        /**
         * Set before taking the lock so a vote loop that holds it sees the closed flag and stops
         * asking for votes.
         */
        private void close() {
            election_closed = true;
            synchronized (this) {
                if (null != notification_timer) {
                    notification_timer.stop();
                    notification_timer = null;
                }
                // Pending means isElectedLeader() throws until a later election is decided.
                election_pending = true;
                elected_leader = false;

                // stop also any pending votes
                Iterator<Timer> timer_iter = pending_votes.values().iterator();
                while (timer_iter.hasNext()) {
                    Timer timer = timer_iter.next();
                    timer.stop();
                }
                pending_votes.clear();
            }
        }

    };

    /**
     * Echo object for notification timers; it is handed back to processCallbackTimerExpired to
     * tell these timers apart from vote timers.
     */
    private class LeadershipNotificationTimer {
        public String election_context;
        public long time;

        public LeadershipNotificationTimer(String context) {
            election_context = context;
        }

    };

    /**
     * Echo object for vote timers; the same instance is reused on each retry, so vote_attempts
     * counts across retries.
     */
    private class VoteTimer {
        public String election_context;
        public IRemoteVoter remote_voter;
        public int vote_attempts;

        public VoteTimer(String context, IRemoteVoter voter) {
            election_context = context;
            remote_voter = voter;
            vote_attempts = 0;
        }
    };

    /**
     * All timings are in milliseconds. vote_repeat_limit is how many vote timeouts may occur for
     * one voter before it is dropped from pending_votes.
     */
    public AVoter(String owner, String voter_id,
                int notification_frequency_milliseconds, int lost_leader_timeout_milliseconds, int vote_timeout_milliseconds, int vote_repeat_limit) {
        this.owner = owner;
        notification_frequency = notification_frequency_milliseconds;
        lost_leader_timeout = lost_leader_timeout_milliseconds;
        vote_timeout = vote_timeout_milliseconds;
        this.vote_repeat_limit = vote_repeat_limit;

        election_contexts = new Hashtable<String, Election>();

        this.voter_id = voter_id;

        // start with the default context
        election_contexts.put(DEFAULT_CONTEXT, new Election(DEFAULT_CONTEXT));
    }

    /**
     * Returns the owner (associated system) of this voter as set in the class constructor
     */
    private String getOwner() {
        return owner;
    }

    /**
     * This method must return a Iterator of other registered voters
     *
     * @param context The name of the election context or DEFAULT_CONTEXT
     *              for elections defined when AVoter was instantiated;
     */
    public abstract Iterator<IRemoteVoter> getAllOtherVoters(String context);

    // Override these methods in derived classes if reaction is needed to
    // status changes
    protected void recordElectedLeader(String context) {
    }

    protected void recordElectedFollower(String context) {
    }

    protected void notifyElectedLeader(String context) {
    }

    protected void notifyElectedFollower(String context) {
    }

    /**
     * returns an Election object given an election_context key, or the
     * election of DEFAULT_CONTEXT if the key is null.
     *
     * @param context key or null
     */
    private Election getElection(String context) {
        return (null == context) ? election_contexts.get(DEFAULT_CONTEXT) : election_contexts.get(context);
    }

    /**
     * Adds an election context to the default context.
     * This method is not thread safe so should not be invoked
     * if other methods are running concurrently.
     * This method has no effect if the context already exists.
     * <p>
     * NB, if you don't use the context facility you can by pass this
     * method, simply specify DEFAULT_CONTEXT
     * in any of the methods requiring a context parameter
     *
     * @param context the name of the context or DEFAULT_CONTEXT
     */
    public void registerElectionContext(String context) {
        // Registering an existing context does nothing, so its election state is kept.
        Election election = getElection(context);
        if (null == election) {
            election_contexts.put(context, new Election(context));
        }
    }

    /**
     * starts elections for each of the election contexts;
     * can be called several times during startup; only
     * takes effect if an election has not yet started
     * for that context
     */
    public void start() {
        for (String context : election_contexts.keySet()) {
            Election election = getElection(context);
            // Only contexts that have never started an election are started; a repeat call leaves
            // running elections alone.
            if (!election.election_started) {
                runLeadershipElection(context);
            }
        }
    }

    /**
     * Stops this AVoter from participating in the leadership election
     * by closing all of its elections.
     */
    public void stop() {
        Iterator<Election> elections = election_contexts.values().iterator();
        while (elections.hasNext()) {
            Election election = elections.next();
            election.close();
        }
    }

    /**
     * returns true if this voter has been elected the winner for the
     * specified election context
     *
     * @param context key for election context or DEFAULT_CONTEXT
     * @throws XLeadershipElectionPending if no election has started yet or an election is currently pending
     * @throws XSoftwareFailure           if context is not found
     */
    public boolean isElectedLeader(String context) throws XLeadershipElectionPending {
        Election election = getElection(context);
        if (null != election) {
            // No answer is given before the first election or while a vote is under way, instead
            // of returning a provisional result.
            if (!election.election_started || election.election_pending) {
                throw new XLeadershipElectionPending();
            } else {
                return election.elected_leader;
            }
        } else {
            throw new XSoftwareFailure("Election context " + context + " not found.");
        }
    }

    /**
     * @param obj Either a LeadershipNotificationTimer or a VoteTimer
     * @throws XSoftwareFailure if the election context of the timer is not found
     */
    @Override
    public void processCallbackTimerExpired(Object obj) {
        if (obj instanceof VoteTimer) {
            VoteTimer vote_timer = (VoteTimer) obj;

            Election election = getElection(vote_timer.election_context);
            if (null == election) {
                throw new XSoftwareFailure("Election context " + vote_timer.election_context
                    + " not found.");
            }

            // The count goes up before the limit check, so with a limit of 3 a voter gets the
            // first request plus one retry, and is dropped at the second timeout.
            vote_timer.vote_attempts += 1;

            synchronized (election) {
                // Timers that fire after the election is decided are ignored.
                if (!election.election_pending) {
                    return;
                }
                // A voter that does not answer before the limit is treated as not objecting:
                // removing it can leave the set empty, and then this voter wins.
                if (vote_timer.vote_attempts >= vote_repeat_limit) {
                    election.pending_votes.remove(vote_timer.remote_voter);
                } else {
                    election.pending_votes.remove(vote_timer.remote_voter);
                    boolean vote_successfully_requested =
                        vote_timer.remote_voter.requestVote(
                            getInitialSeed(vote_timer.election_context),
                            vote_timer.election_context,
                            voter_id);

                    // If the retry request fails, the voter is left out of pending_votes and no
                    // longer counts against the win.
                    if (vote_successfully_requested) {
                        election.pending_votes.put(
                            vote_timer.remote_voter,
                            new Timer(this, vote_timeout, vote_timer));
                    }
                }

                if (election.pending_votes.size() == 0) {
                    election.electionOver(true);
                }
            }
        } else if (obj instanceof LeadershipNotificationTimer) {
            LeadershipNotificationTimer notification_timer =
                (LeadershipNotificationTimer) obj;

            Election election = getElection(notification_timer.election_context);
            if (null == election) {
                throw new XSoftwareFailure("Election context "
                    + notification_timer.election_context + " not found.");
            }

            boolean lost_leader = false;
            synchronized (election) {
                // The leader sends heartbeats and schedules the next one; each timer fires once,
                // so the chain must be restarted here.
                if (election.elected_leader) {
                    notifyLeadership(notification_timer.election_context);
                    election.notification_timer =
                        new Timer(this,
                            notification_frequency,
                            notification_timer);
                } else {
                    long now = System.currentTimeMillis();

                    // Example: with lost_leader_timeout 3000 and notification_frequency 1000, a
                    // follower stays put until about 3 s pass with no heartbeat.
                    if ((now - election.last_notification_time) >= lost_leader_timeout) {
                        // The leader seems to have missed the last lost_leader_timeout
                        // milliseconds of communication
                        lost_leader = true;
                    } else {
                        election.notification_timer =
                            new Timer(
                                this,
                                notification_frequency,
                                notification_timer);
                    }
                }
            }

            // The new election runs outside the election lock, because runLeadershipElection()
            // takes that lock itself.
            if (lost_leader) {
                runLeadershipElection(notification_timer.election_context);
            }
        }
    }

    /**
     * This is called when a IRemoteVoter has replied to a
     * vote request of this voter
     *
     * @param context      the context of the election
     * @param remote_voter the voter who was responding
     * @param result       true if remote voter voted for us; false otherwise
     */
    public void voteResult(String context, IRemoteVoter remote_voter, boolean result) {
        Election election = getElection(context);
        if (null != election) {
            synchronized (election) {
                // Answers that come after the election is decided are ignored.
                if (election.election_pending) {
                    if (result) {
                        Timer timer = election.pending_votes.remove(remote_voter);
                        if (null != timer) {
                            timer.stop();
                        }
                        if (0 == election.pending_votes.size()) {
                            // nobody has beat us in the meantime
                            election.electionOver(true);
                        }
                    } else {
                        // A single no vote makes this voter a follower and stops its remaining
                        // vote timers.
                        election.electionOver(false);
                    }
                }
            }
        }
    }

    /**
     * Method for forcing a relinquishment of your claim to the leadership.
     * If this voter is the leader, the other voters are informed and a new
     * election is run.
     *
     * @param context the context of the election
     * @throws XSoftwareFailure if election context is not found
     */
    public void relinquishLeadership(String context) {
        Election election = getElection(context);
        if (null != election) {
            boolean relinquish = false;
            synchronized (election) {
                if (election.elected_leader) {
                    relinquish = true;
                    election.close();
                    // With the seed reset, the next getInitialSeed() takes the current time, so
                    // this voter becomes the youngest and is likely to lose the next election.
                    election.initial_seed = Election.NO_SEED;
                }
            }

            if (relinquish) {
                Iterator<IRemoteVoter> voters = getAllOtherVoters(context);
                while (voters.hasNext()) {
                    IRemoteVoter remote_voter = voters.next();
                    // Each remote voter gets the new, younger seed and then starts its own
                    // election.
                    remote_voter.leadershipRelinquishment(
                        getInitialSeed(context), context);
                }

                runLeadershipElection(context);
            }
        } else {
            throw new XSoftwareFailure("Election context " + context + " not found.");
        }
    }

    /**
     * Runs an election within the selected context. The current election
     * is closed and a new one started; a vote is then requested from every
     * other voter. If there are no other voters, or no vote is pending,
     * this voter wins the election. Otherwise the election is decided by
     * the vote results and vote timeouts.
     * <p>
     * A remote voter votes for this voter if its initial seed is greater
     * (i.e. it is younger), or if the seeds are equal and this voter's
     * voter_id is the lesser one.
     *
     * @param context the context of the election or DEFAULT_CONTEXT if none
     */
    public void runLeadershipElection(String context) {
        Election election = getElection(context);
        Iterator<IRemoteVoter> voters = null;
        // Set before the lock so a vote loop already running in another thread for this context
        // stops early.
        election.election_closed = true;

        synchronized (election) {
            election.close();
            election.startElection();

            voters = getAllOtherVoters(context);
            // With no other voters the win is immediate and no vote timers are created.
            if (!voters.hasNext()) {
                // there are no other voters, so this voter is the leader
                election.electionOver(true);
                return;
            }

            if (null != voters) {
                // The loop stops if another thread closes the election while requests are still
                // being sent.
                while (voters.hasNext() && !election.election_closed) {
                    IRemoteVoter remote_voter = voters.next();

                    boolean vote_successfully_requested =
                        remote_voter.requestVote(
                            getInitialSeed(context),
                            context,
                            voter_id);

                    if (vote_successfully_requested) {
                        VoteTimer vote_timer =
                            new VoteTimer(context, remote_voter);
                        election.pending_votes.put(
                            vote_timer.remote_voter,
                            new Timer(
                                this,
                                vote_timeout,
                                vote_timer));
                    } else {
                        // A failed request counts as no objection; the election is won only if it
                        // was the last voter and no answers are still pending.
                        if (!voters.hasNext() && election.pending_votes.size() == 0) {
                            // no more participants, we needn't wait
                            election.electionOver(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the initial seed for this voter irrespective of whether an
     * election has already started or not
     *
     * @param context the context of the election
     * @return the initial seed, or Election.NO_SEED if the context is not found
     */
    protected long getInitialSeed(String context) {
        Election election = getElection(context);
        if (null != election) {
            synchronized (election) {
                // The seed is created on first use and then kept until relinquishLeadership()
                // resets it.
                if (election.initial_seed == Election.NO_SEED) {
                    // not set yet
                    election.initial_seed = System.currentTimeMillis();
                }
                return election.initial_seed;
            }
        }
        return Election.NO_SEED;
    }

    /**
     * Notifies the other voters that this voter is still the leader
     * by calling leadershipNotification() on each of them
     *
     * @param context the context of the election
     */
    protected void notifyLeadership(String context) {
        Iterator<IRemoteVoter> voters = getAllOtherVoters(context);
        while (voters.hasNext()) {
            IRemoteVoter remote_voter = voters.next();
            remote_voter.leadershipNotification(getInitialSeed(context), context);
        }
    }

    /**
     * Requests this voter to vote for remote AVoter.
     *
     * @param remote_initial_seed initial seed for an election of the remote caller
     * @param context             The context of the election.
     * @param remote_voter_id     the voter_id of the remote caller
     * @return true if this voter wishes to vote for the remote caller
     */
    public boolean requestVote(long remote_initial_seed, String context, String remote_voter_id) {
        // An unknown context votes yes, so a voter that does not know the context never blocks the
        // caller.
        boolean result = true;

        Election election = getElection(context);
        if (null != election) {
            result = false;

            synchronized (election) {
                // A sitting leader always refuses, which protects its leadership from challengers.
                if (election.elected_leader) {
                    result = false;

                } else if (remote_initial_seed < getInitialSeed(context)) {
                    result = true;
                } else if (remote_initial_seed == getInitialSeed(context)) {
                    result = remote_voter_id.compareTo(this.voter_id) < 0;
                }
            }
        }

        return result;
    }

    /**
     * Notifies local AVoter that the remote AVoter is still leading
     * at the time of the invocation. This resets the lost leader timeout
     * for this context.
     *
     * @param remote_initial_seed initial seed for an election of the remote caller
     * @param context             The context of the election.
     */
    public void leadershipNotification(long remote_initial_seed, String context) {
        Election election = getElection(context);
        if (null != election) {
            synchronized (election) {
                // Any notification resets the lost-leader clock, whatever the sender's seed.
                election.last_notification_time = System.currentTimeMillis();

                if (election.elected_leader) {
                    // Two leaders: this one steps down if the other is older or equally old.
                    // Relinquishing here calls remote voters while still holding this election's
                    // lock.
                    if (remote_initial_seed <= getInitialSeed(context)) {
                        relinquishLeadership(context);
                    }
                } else if (election.election_pending) {
                    // We assume the leadership notification we just received
                    // is trustworthy and give up our own election
                    election.electionOver(false);
                }
            }
        }
    }

    /**
     * called when elected leader has decided to relinquish his leadership
     * in order to initiate a new election
     *
     * @param context the context of the election
     */
    public void leadershipRelinquishment(long initial_seed, String context) {
        Election election = getElection(context);
        if (null != election) {
            runLeadershipElection(context);
        }
    }

    /**
     * notification that a remote AVoter has lost contact and
     * is presumed dead
     */
    public void lostVoter() {
        for (String context : election_contexts.keySet()) {
            Election election = getElection(context);

            // A leader keeps its role when a voter is lost; followers vote again in case the lost
            // voter was the leader.
            if (false == election.elected_leader) {
                runLeadershipElection(context);
            }
        }
    }

    /**
     * A new voter forces a new election in every context, leaders included, so the newcomer's seed
     * is compared against theirs.
     */
    public void newVoter() {
        for (String context : election_contexts.keySet()) {
            runLeadershipElection(context);
        }
    }
}
