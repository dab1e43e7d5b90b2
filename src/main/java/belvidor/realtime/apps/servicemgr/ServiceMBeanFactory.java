package belvidor.realtime.apps.servicemgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Builds one ServiceMBeanImpl per task row and holds them keyed by task name.
 */
public class ServiceMBeanFactory 
{

	HashMap<String, ServiceMBeanImpl> serviceMBeans = new HashMap<String, ServiceMBeanImpl>();

	/**
	 * Method that construct {@link ServiceMBeanImpl} objects from the 
	 * Tasks table. 
	 * 
	 * @throws Exception
	 */
	public void createAllServiceMBeans() throws Exception 
	{    
		// Filled on the side and swapped in at the end, so readers never see a half-built map.
		HashMap<String, ServiceMBeanImpl>  newServiceInformation  = new HashMap<String, ServiceMBeanImpl>();

		Connection        cn = null;
		CallableStatement stmt = null;
		ResultSet         rs = null;
		try 
		{
			cn = JdbcManager.getDefaultConnection();			
			// Service Manager and PostCard are excluded, so they never get an MBean.
			stmt= cn.prepareCall("select task_name from tasks where task_name <> 'Service Manager' AND task_name <> 'PostCard'");
			rs = stmt.executeQuery  ();

			while (rs.next()) {
				String task_name = rs.getString("task_name");

				ServiceMBeanImpl serviceInformation = new ServiceMBeanImpl(task_name);
				// The map is keyed by getTaskName(), so a duplicate name replaces the earlier
				// entry.
				newServiceInformation.put(serviceInformation.getTaskName(), serviceInformation);
			}              
			JdbcManager.commit(cn, stmt, rs);
		} catch (Exception e)
		{ 
			// Errors are recorded and passed on, so a failed query leaves the current map in place.
			EventRecorder.recordEvent(e);
			throw e;
		} 
		finally 
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}

		/* replace the current service information with the newly read set */
		serviceMBeans = newServiceInformation;
	}	
}
