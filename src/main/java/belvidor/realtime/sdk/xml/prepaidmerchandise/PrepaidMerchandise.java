package belvidor.realtime.sdk.xml.prepaidmerchandise;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root envelope. Each message kind is a repeating child element, and propOrder fixes their order
 * on output as all Requests, then Responses, AdviceRequests, ReversalRequests and
 * ReversalResponses.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "request",
    "response",
    "adviceRequest",
    "reversalRequest",
    "reversalResponse"
})
@XmlRootElement(name = "PrepaidMerchandise")
public class PrepaidMerchandise 
{
    // Each list stays null until its list getter is called or unmarshalling finds a matching
    // element. The single-value accessors below always go through those getters.
    @XmlElement(name = "Request")
    protected List<Request> request;
    @XmlElement(name = "Response")
    protected List<Response> response;
    @XmlElement(name = "AdviceRequest")
    protected List<AdviceRequest> adviceRequest;
    @XmlElement(name = "ReversalRequest")
    protected List<ReversalRequest> reversalRequest;
    @XmlElement(name = "ReversalResponse")
    protected List<ReversalResponse> reversalResponse;

    /**
     * Gets the value of the Request list property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRequestList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Request }
     * 
     * 
     */
    public List<Request> getRequestList() 
    {
        // Lazy creation means the list getters never return null.
        if (request == null) 
        {
            request = new ArrayList<Request>();
        }
        
        return this.request;
    }

    /**
     * Gets the value of the Response list property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResponseList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Response }
     * 
     * 
     */
    public List<Response> getResponseList() 
    {
        if (response == null) 
        {
            response = new ArrayList<Response>();
        }
        
        return this.response;
    }

    /**
     * Gets the value of the AdviceRequest list property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAdviceRequestList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AdviceRequest }
     * 
     * 
     */
    public List<AdviceRequest> getAdviceRequestList() 
    {
        if (adviceRequest == null) 
        {
            adviceRequest = new ArrayList<AdviceRequest>();
        }
        
        return this.adviceRequest;
    }

    /**
     * Gets the value of the ReversalRequest list property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReversalRequestList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ReversalRequest }
     * 
     * 
     */
    public List<ReversalRequest> getReversalRequestList() 
    {
        if (reversalRequest == null) 
        {
            reversalRequest = new ArrayList<ReversalRequest>();
        }
        
        return this.reversalRequest;
    }

    /**
     * Gets the value of the ReversalResponse list property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReversalResponseList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ReversalResponse }
     * 
     * 
     */
    public List<ReversalResponse> getReversalResponseList() 
    {
        if (reversalResponse == null) 
        {
            reversalResponse = new ArrayList<ReversalResponse>();
        }
        
        return this.reversalResponse;
    }
    
    /**
     * Gets the value of the request property.
     * 
     * @return
     *     possible object is
     *     {@link Request }
     *     
     */
    public Request getRequest() 
    {
    	// Returns only the first Request. Any further Request elements from unmarshalled input are
    	// ignored here but are still written out again when marshalling.
    	List<Request> req_list = getRequestList();
    	// An empty list maps to null instead of throwing from get(0).
    	if (req_list.isEmpty()) {
    		return null;
    	}  
        return req_list.get(0);
    }

    /**
     * Sets the value of the request property.
     * 
     * @param value
     *     allowed object is
     *     {@link Request }
     *     
     */
    public void setRequest(Request value) 
    {
    	List<Request> req_list = getRequestList();
    	// Clearing first makes the setter replace every existing Request with this one. For
    	// example, two unmarshalled Requests become one after setRequest(x).
    	req_list.clear();
    	// A null value is still added, so the list holds one null entry and getRequest() returns
    	// null. At index 0 on a just-cleared list this behaves the same as add(value).
    	req_list.add(0, value);
    }

    /**
     * Gets the value of the response property.
     * 
     * @return
     *     possible object is
     *     {@link Response }
     *     
     */
    public Response getResponse() 
    {
    	// Same first-element rule as getRequest, and empty gives null.
    	List<Response> rsp_list = getResponseList();
    	if (rsp_list.isEmpty()) {
    		return null;
    	}
        return rsp_list.get(0);
    }

    /**
     * Sets the value of the response property.
     * 
     * @param value
     *     allowed object is
     *     {@link Response }
     *     
     */
    public void setResponse(Response value) 
    {
    	// Replaces all Responses with this single value, null included.
    	List<Response> rsp_list = getResponseList();
    	rsp_list.clear();
    	rsp_list.add(0, value);    	
    }

    /**
     * Gets the value of the adviceRequest property.
     * 
     * @return
     *     possible object is
     *     {@link AdviceRequest }
     *     
     */
    public AdviceRequest getAdviceRequest() 
    {
    	// First AdviceRequest only, or null when there are none.
    	List<AdviceRequest> adv_req_list = getAdviceRequestList();
    	if (adv_req_list.isEmpty()) {
    		return null;
    	}
        return adv_req_list.get(0);
    }

    /**
     * Sets the value of the adviceRequest property.
     * 
     * @param value
     *     allowed object is
     *     {@link AdviceRequest }
     *     
     */
    public void setAdviceRequest(AdviceRequest value) 
    {
    	// Clear-then-add keeps at most one entry, so earlier advices are dropped.
    	List<AdviceRequest> adv_req_list = getAdviceRequestList();
    	adv_req_list.clear();
    	adv_req_list.add(0, value);
    }

    /**
     * Gets the value of the reversalRequest property.
     * 
     * @return
     *     possible object is
     *     {@link ReversalRequest }
     *     
     */
    public ReversalRequest getReversalRequest() 
    {
    	// First ReversalRequest only, or null when the list is empty.
    	List<ReversalRequest> rev_req_list = getReversalRequestList();
    	if (rev_req_list.isEmpty()) {
    		return null;
    	}
        return rev_req_list.get(0);
    }

    /**
     * Sets the value of the reversalRequest property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReversalRequest }
     *     
     */
    public void setReversalRequest(ReversalRequest value) 
    {
    	// Leaves exactly one entry, even when the value is null.
    	List<ReversalRequest> rev_req_list = getReversalRequestList();
    	rev_req_list.clear();
    	rev_req_list.add(0, value);
    }

    /**
     * Gets the value of the reversalResponse property.
     * 
     * @return
     *     possible object is
     *     {@link ReversalResponse }
     *     
     */
    public ReversalResponse getReversalResponse() 
    {
    	// First ReversalResponse only, or null when the list is empty.
    	List<ReversalResponse> rev_rsp_list = getReversalResponseList();
    	if (rev_rsp_list.isEmpty()) {
    		return null;
    	}
        return rev_rsp_list.get(0);
    }

    /**
     * Sets the value of the reversalResponse property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReversalResponse }
     *     
     */
    public void setReversalResponse(ReversalResponse value) 
    {
    	// Replaces every ReversalResponse with the given value.
    	List<ReversalResponse> rev_rsp_list = getReversalResponseList();
    	rev_rsp_list.clear();
    	rev_rsp_list.add(0, value);
    }

}
