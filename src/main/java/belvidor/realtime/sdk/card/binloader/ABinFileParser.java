package belvidor.realtime.sdk.card.binloader;

import java.util.List;
import java.util.Properties;

/**
 * abstract bin file parser declares the functionality of file parser, in a generic way.
 */
public abstract class ABinFileParser<T extends ABin> {

    /**
     * Implementations read bins one at a time: hasMoreBins, then nextBin, until hasMoreBins is
     * false.
     */
    public abstract void init(Properties properties) throws Exception;
	public abstract boolean hasMoreBins() throws Exception;
	public abstract T nextBin() throws Exception;
	/**
	 * The loader's contextual load uses this list to decide which database contexts to wipe.
	 */
	public abstract List<String> getBinContextList();

}
