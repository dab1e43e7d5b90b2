import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Properties;

import belvidor.realtime.sdk.card.binloader.Bin;
import belvidor.realtime.sdk.card.binloader.IBinFileParser;
import belvidor.realtime.sdk.util.XInputParameterError;

/** -parser=CsvBinParser -file=<csv file> -supplier=<bin list supplier> */
public class CsvBinParser implements IBinFileParser
{
    private BufferedReader reader;
    private String supplier;
    /**
     * Holds the next unread line, read one ahead, so that hasMoreBins only needs a null check.
     */
    private String line;

    public void init(Properties config) throws XInputParameterError
    {
        supplier = config.getProperty("belvidor.binloader.supplier");
        try
        {
            reader = new BufferedReader(new FileReader(config.getProperty("belvidor.binloader.file")));
            // An empty file leaves line null and yields no bins.
            line = reader.readLine();
        }
        catch (Exception e)
        {
            // Every failure, including a missing file property, is reported against the file
            // property.
            throw new XInputParameterError("init", "belvidor.binloader.file", config.getProperty("belvidor.binloader.file"));
        }
    }

    public boolean hasMoreBins()
    {
        return line != null;
    }

    public Bin nextBin() throws Exception
    {
        // Each line needs at least three comma-separated fields, the second an integer. Fewer
        // fields throw ArrayIndexOutOfBoundsException.
        String[] fields = line.split(",");
        // The next line is read ahead before the Bin is built from this one.
        line = reader.readLine();
        return new Bin(fields[0], Integer.parseInt(fields[1]), fields[2], supplier, false, false);
    }

    public String[] getBinListSuppliers()
    {
        return new String[] { supplier };
    }
}
