package belvidor.realtime.sdk.xml.prepaidmerchandise;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry for this package. A JAXBContext built on the package uses it to find the element
 * classes. Each factory method only calls the no-argument constructor and sets no fields.
 */
@XmlRegistry
public class ObjectFactory 
{
    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: belvidor.realtime.sdk.xml.prepaidmerchandise
     * 
     */
    public ObjectFactory() 
    {
    }

    /**
     * Create an instance of {@link AdviceRequest }
     * 
     */
    public AdviceRequest createAdviceRequest() 
    {
        return new AdviceRequest();
    }

    /**
     * Create an instance of {@link Product }
     * 
     */
    public Product createProduct() 
    {
        return new Product();
    }

    /**
     * Create an instance of {@link ReversalResponse }
     * 
     */
    public ReversalResponse createReversalResponse() 
    {
        return new ReversalResponse();
    }

    /**
     * Create an instance of {@link Tender }
     * 
     */
    public Tender createTender() 
    {
        return new Tender();
    }

    /**
     * Create an instance of {@link ReversalRequest }
     * 
     */
    public ReversalRequest createReversalRequest() 
    {
        return new ReversalRequest();
    }

    /**
     * Create an instance of {@link Response }
     * 
     */
    public Response createResponse() 
    {
        return new Response();
    }

    /**
     * Create an instance of {@link MerchandiseItem }
     * 
     */
    public MerchandiseItem createMerchandiseItem() 
    {
        return new MerchandiseItem();
    }

    /**
     * Create an instance of {@link Token }
     * 
     */
    public Token createToken() 
    {
        return new Token();
    }

    /**
     * Create an instance of {@link MerchandiseIssuer }
     * 
     */
    public MerchandiseIssuer createMerchandiseIssuer() 
    {
        return new MerchandiseIssuer();
    }

    /**
     * Create an instance of {@link QuantityItem }
     * 
     */
    public QuantityItem createQuantityItem() 
    {
        return new QuantityItem();
    }

    /**
     * Create an instance of {@link Request }
     * 
     */
    public Request createRequest() 
    {
        return new Request();
    }

    /**
     * Create an instance of {@link PrepaidMerchandise }
     * 
     */
    public PrepaidMerchandise createPrepaidMerchandise() 
    {
        return new PrepaidMerchandise();
    }
}
