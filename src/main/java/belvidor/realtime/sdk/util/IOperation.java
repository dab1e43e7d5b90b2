package belvidor.realtime.sdk.util;

/**
 * Interface implemented by an object wishing to perform an operation.
 */
public interface IOperation
{
    /**
     * Performs the operation.
     * 
     * @param args the arguments of the operation.
     * @throws Exception
     *             if an error occurs while performing the operation.
     */
    void performOperation(Object[] args) throws Exception;
}
