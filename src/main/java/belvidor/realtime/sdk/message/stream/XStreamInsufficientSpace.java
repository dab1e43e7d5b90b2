package belvidor.realtime.sdk.message.stream;

/**
 *
 * This class is used to inform the developer that there was insufficient space in which to create the
 * binary message. This will happen if an insufficient hint is given to the StreamMessage
 * class in which to create the binary message.
 *
 */
public class XStreamInsufficientSpace extends XStreamLogicFailure
{
    /**
     * This is a subclass of the logic failure, so callers that only catch logic failures still see
     * it. toMsg catches it by type to grow the buffer.
     */
    public XStreamInsufficientSpace(IStreamFormatter stream, String identity)
    {
        super(stream, identity);
    }
}
