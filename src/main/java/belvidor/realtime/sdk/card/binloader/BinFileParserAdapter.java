/*
 * Adapts an IBinFileParser to the ABinFileParser<Bin> form by forwarding init, supplier lookup and
 * bin iteration to the wrapped parser. All parsing state lives in that wrapped parser; the adapter
 * keeps only the reference.
 */
package belvidor.realtime.sdk.card.binloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import belvidor.realtime.sdk.util.XInputParameterError;

public class BinFileParserAdapter extends ABinFileParser<Bin> implements IBinFileParser
{
	private IBinFileParser binFileParser;

	public BinFileParserAdapter(IBinFileParser binFileParser) {
		this.binFileParser = binFileParser;
	}
	
	private IBinFileParser getBinFileParser() {
		return binFileParser;
	}

	@Override
	public String[] getBinListSuppliers() {
		return getBinFileParser().getBinListSuppliers();
	}

	@Override
	public void init(Properties config) throws XInputParameterError {
		getBinFileParser().init(config);		
	}

	@Override
	public boolean hasMoreBins() throws Exception {
		return getBinFileParser().hasMoreBins();
	}

	@Override
	public Bin nextBin() throws Exception {
		return getBinFileParser().nextBin();
	}

	@Override
	public List<String> getBinContextList() 
	{		
		// Builds a fresh list on each call, copying the supplier names in the order the wrapped
		// parser returns them; these names are the contexts passed to context-based BIN lookups.
		List<String> binContextList = new ArrayList<String>();
		String[] binSupplierList = getBinFileParser().getBinListSuppliers();
		for (int i = 0; i < binSupplierList.length; i++) 
		{
			binContextList.add(binSupplierList[i]);
		}
		return binContextList;
	}	
}
