/*
 * Loads profile-based routes from the `tm_get_routes_per_tran_profile` stored procedure and groups
 * them by routing group. Each routing group holds a set of `ProfileBasedRoute` entries ordered by
 * ascending priority, then by creation order. Rows become `Route` objects through a
 * `RouteFactory`, which is either query-based or resolves names from configuration objects the
 * caller supplies. Lookups return an iterator over one routing group's ordered routes, or null
 * when that group had no rows.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidRouteSinkTypeConfigError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.Parameters;

class RoutesPerTranProfiles
{
	/**
	 * Maps a routing group key from `getKey` to a `TreeSet` of `ProfileBasedRoute`. The profile is
	 * stored inside each entry and is not part of the key.
	 */
	private CaselessHashtable routesPerTranProfile = new CaselessHashtable();
	
	void addRoute(String profile, String routingGroup, Route route, int priority)
	{
		// A null routing group is filed under "NIL", so routes without a routing group share one
		// set.
		String key = getKey(routingGroup);
		Set<ProfileBasedRoute> routes = (Set<ProfileBasedRoute>) routesPerTranProfile.get(key);
		if (routes == null) 
		{
			// The TreeSet orders by compareTo, which uses priority and then load order: routes
			// with the same priority in the same routing group are all kept.
			routes = new TreeSet<RoutesPerTranProfiles.ProfileBasedRoute>();
			routesPerTranProfile.put(key, routes);
		}
		
		ProfileBasedRoute profileBasedRoute = new ProfileBasedRoute(profile, priority, route);
		routes.add(profileBasedRoute);
	}
	
	/**
	 * Iterates the stored set itself, lowest priority value first. For example, priorities 2, 0, 2
	 * come out as 0, then the two 2s in load order. Returns null rather than an empty iterator
	 * when the group is absent, so callers must check for null.
	 */
	Iterator<ProfileBasedRoute> getRoutes(String routingGroup)
	{
		String key = getKey(routingGroup);
		if (routesPerTranProfile.containsKey(key))
		{
			Set<ProfileBasedRoute> routes = (Set<ProfileBasedRoute>)routesPerTranProfile.get(key); 
			return routes.iterator();
		}
		
		return null;
	}

	/**
	 * Matches the key used by `addRoute`, so a null routing group on lookup finds the routes
	 * loaded with a null routing group.
	 */
	static String getKey(String routingGroup)
	{
		if (routingGroup != null)
		{
			return routingGroup;
		}
		
		return "NIL";
	}

        /**
         * Builds routes from caller-supplied sink node and group configuration instead of the
         * query-based factory.
         */
        static RoutesPerTranProfiles refresh(
        SinkNodeManager.ConfigData sinkNodeCfgObject,
        SinkNodeGroupManager.ConfigData sinkNodeGrpCfgObject) 
        throws SQLException, XTmRouteConfigError
        {
		RouteFactory route_factory = new RouteFactory() {
                        @Override
                        public void initialize() {}

                        @Override
                        public Route newRoute(String sinkNodeName, 
                        String sinkNodeGrpName, 
                        int draftCapture, 
                        String routingGroup) 
                        throws XTmRouteConfigError
                        {
                                SinkNode sinkNode = null;
                                SinkNodeGroup sinkNodeGroup = null;
                                
                                if (sinkNodeName != null)
                                {
                                        sinkNode = sinkNodeCfgObject.get(sinkNodeName);
                                }
                                
                                // A sink node name that the configuration marks as external
                                // processing fails the whole refresh with a configuration error.
                                if (sinkNodeName != null && sinkNodeCfgObject.isExternalProcessingNode(sinkNodeName))
                                {
                                        throw new XTmRouteConfigError(new TranmgrInvalidRouteSinkTypeConfigError(
                                        new String[] {sinkNode.getNodeName()}));
                                }
                                
                                if (sinkNodeGrpName != null)
                                {
                                        sinkNodeGroup = sinkNodeGrpCfgObject.getGroup(sinkNodeGrpName);
                                }        
                                return new Route(sinkNode, sinkNodeGroup, draftCapture, routingGroup);
                        }
                };
                return refresh(route_factory);
        }

        static RoutesPerTranProfiles refresh()
        throws SQLException, XTmRouteConfigError
        {
                return refresh(new RouteQueryRouteFactory());
        }
        
        /**
         * Initialises the factory, then reads the columns by position: sink node, sink node group,
         * routing group, profile, draft capture, priority.
         */
        private static RoutesPerTranProfiles refresh(RouteFactory routeFactory)
        throws SQLException, XTmRouteConfigError
	{
                routeFactory.initialize();
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;		
		RoutesPerTranProfiles routesPerTranProfiles = new RoutesPerTranProfiles();
		try
		{						
			cn = JdbcManager.getDefaultConnection();			
			stmt = cn.prepareCall("{call tm_get_routes_per_tran_profile}");
			
			rs = stmt.executeQuery();
			Route route;
			while (rs.next())
			{
				String sinkNodeName = rs.getString(1);
				String sinkNodeGroupName = rs.getString(2);
				String routingGroup = rs.getString(3);
				String profile = rs.getString(4);
				int draftCapture = rs.getInt(5);
				// Through JDBC `getInt`, a SQL NULL priority reads as 0, so it sorts with explicit
				// priority 0 entries.
				int priority = rs.getInt(6);

                                // Any configuration error from the factory aborts the loop; only a
                                // fully loaded object is returned.
                                route = routeFactory.newRoute(sinkNodeName, sinkNodeGroupName, draftCapture, routingGroup);
                                routesPerTranProfiles.addRoute(profile, routingGroup, route, priority);
			}

			JdbcManager.commit(cn, stmt, rs);
		}
		finally
		{
			// Releases the connection, statement and result set whether or not the load succeeded.
			JdbcManager.cleanup(cn, stmt, rs);
		}				
		return routesPerTranProfiles;
	}
	
	/**
	 * Ordering depends on priority, then on the order in which routes were created; profile and
	 * route are ignored.
	 */
	static class ProfileBasedRoute implements Comparable<RoutesPerTranProfiles.ProfileBasedRoute>
	{
		/**
		 * One counter shared by all instances and all refreshes; `AtomicLong` gives each new entry
		 * a distinct, increasing number even when built from several threads.
		 */
		private static final AtomicLong SEQUENCE = new AtomicLong();
		private final long sequence = SEQUENCE.getAndIncrement();
		private String profile = null;
		private int priority = -1;
		private Route route = null;
		
		public ProfileBasedRoute(String profile, int priority, Route route)
		{
			this.profile = profile;
			this.priority = priority;
			this.route = route;
		}
		
		public String getProfile()
		{
			return profile;
		}
		
		public int getPriority()
		{
			return priority;
		}
		
		public Route getRoute()
		{
			return route;
		}
		
		@Override
		public int compareTo(ProfileBasedRoute other)
		{
			Parameters.requireNonNull(other, "other");
			int result = Integer.compare(this.getPriority(), other.getPriority());
			if (result != 0)
			{
				return result;
			}
			return Long.compare(this.sequence, other.sequence);
		}
	}
}
