/*
 * Base for composite conditions that own an ordered list of child conditions. Every typed add
 * method, and the generic add, appends its argument to one private list, so children keep the
 * order in which they were added, duplicates included. init passes initialization down to each
 * child in that order. Subclasses such as And read the children back through getConditions and
 * getSize when they evaluate.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.actiondefs.AAction;
import belvidor.realtime.sdk.installfw.core.InstallException;

public abstract class ACondition extends AAction {

    /**
     * Children are initialized in insertion order. If one child throws InstallException the loop
     * stops, and the children after it are left uninitialized. Each element is cast to ICondition,
     * so an element of any other type fails here with ClassCastException.
     */
    public void init() throws InstallException {
        Iterator condition_iter = getConditions();
        while (condition_iter.hasNext()) {
            ICondition condition = (ICondition) condition_iter.next();
            condition.init();
        }
    }

    public void addAnd(And and) {
        conditions.add(and);
    };

    public void addApplication(Application application) {
        conditions.add(application);
    };

    public void addAttribute(Attribute attribute) {
        conditions.add(attribute);
    };

    public void addAuditTrailEnabled(AuditTrailEnabled audit_trail_enabled) {
        conditions.add(audit_trail_enabled);
    };

    public void addConfigMigratorPublisherEnabled(
            ConfigMigratorPublisherEnabled publisher_enabled) {
        conditions.add(publisher_enabled);
    }

    public void addConfigMigratorSubscriberEnabled(
            ConfigMigratorSubscriberEnabled subscriber_enabled) {
        conditions.add(subscriber_enabled);
    }

    public void addContains(Contains contains) {
        conditions.add(contains);
    };

    public void addDependentApplications(
            DependentApplications dependent_applications) {
        conditions.add(dependent_applications);
    };

    public void addDependentPatches(DependentPatches dependent_patches) {
        conditions.add(dependent_patches);
    };

    public void addEquals(Equals equals) {
        conditions.add(equals);
    };

    public void addExists(belvidor.realtime.sdk.installfw.actiondefs.conditions.Exists exists) {
        conditions.add(exists);
    };

    public void addGreaterThan(GreaterThan greater_than) {
        conditions.add(greater_than);
    };

    public void addIsSet(IsSet isset) {
        conditions.add(isset);
    };

    public void addIsFalse(IsFalse isfalse) {
        conditions.add(isfalse);
    };

    public void addIsNumeric(IsNumeric isnumeric) {
        conditions.add(isnumeric);
    };

    public void addIsTrue(IsTrue istrue) {
        conditions.add(istrue);
    };

    public void addLessThan(LessThan less_than) {
        conditions.add(less_than);
    };

    public void addNot(Not not) {
        conditions.add(not);
    };

    public void addOr(Or or) {
        conditions.add(or);
    };

    public void addOs(Os os) {
        conditions.add(os);
    };

    public void addService(Service service) {
        conditions.add(service);
    };

    public void addStartsWith(StartsWith starts_with) {
        conditions.add(starts_with);
    };

    public void addSqlServerClientsAmbiguity(
            belvidor.realtime.sdk.installfw.actiondefs.conditions.SqlServerClientsAmbiguity sql_server_clients_ambiguity) {
        conditions.add(sql_server_clients_ambiguity);
    };

    public void addSqlServerClientTcpEnabled(
            SqlServerClientTcpEnabled sql_server_client_tcp_enabled) {
        conditions.add(sql_server_client_tcp_enabled);
    };

    public void addSqlServerTcpEnabled(
            SqlServerTcpEnabled sql_server_tcp_enabled) {
        conditions.add(sql_server_tcp_enabled);
    };

    /**
     * Accepts any ICondition, not only the types listed above. Like the typed methods, it appends
     * without checking for null or duplicates.
     */
    public void add(ICondition condition) {
        conditions.add(condition);
    }

    /**
     * Number of children added so far; it is zero until an add method is called.
     */
    protected int getSize() {
        return conditions.size();
    }

    /**
     * Returns an iterator over the live list in insertion order. Adding a child while a caller is
     * still iterating makes that iterator throw ConcurrentModificationException on its next step.
     */
    protected Iterator getConditions() {
        return conditions.iterator();
    }

    /**
     * Holds every child added through the add methods. It starts empty, so an ACondition with no
     * children initializes without doing anything.
     */
    private List conditions = new ArrayList();
}
