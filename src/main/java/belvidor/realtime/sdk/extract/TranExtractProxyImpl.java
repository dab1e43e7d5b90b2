/*
 * Wraps one transaction row read from a ResultSet, optionally with a SecurityManager, and answers
 * the structured request and response data getters through the parent's overloads with false.
 */
package belvidor.realtime.sdk.extract;

import java.sql.ResultSet;

class TranExtractProxyImpl extends TranProxyImpl {
    TranExtractProxyImpl(ResultSet rs) throws XExtractTranNotFound, Exception {
        super(rs);
    }

    TranExtractProxyImpl(ResultSet rs, belvidor.realtime.sdk.ipc.SecurityManager security_manager) throws XExtractTranNotFound, Exception {
        super(rs, security_manager);
    }

    @Override
    public java.lang.String getStructuredDataReq() {
        return getStructuredDataReq(false);
    }

    @Override
    public java.lang.String getStructuredDataRsp() {
        return getStructuredDataRsp(false);
    }
}
