package belvidor.realtime.sdk.card;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import belvidor.realtime.sdk.card.binloader.ABinFileParser;
import belvidor.realtime.sdk.card.binloader.CurrencyBin;

/**
 * The caller's parser of a CSV file of currency BINs, lines bin list,bin,pan length,currency code:
 * -parser=belvidor.realtime.sdk.card.CsvCurrencyBinParser -file=&lt;csv file&gt;
 */
public class CsvCurrencyBinParser extends ABinFileParser<CurrencyBin>
{
    private Iterator<String> lines;
    /**
     * Each distinct bin list, in the order it first appears in the file.
     */
    private List<String> bin_lists = new ArrayList<String>();

    public void init(Properties properties) throws Exception
    {
        // The whole file is read once here. The following loop and nextBin both work from this
        // list.
        List<String> all_lines = Files.readAllLines(Paths.get(properties.getProperty("belvidor.currency.binloader.file")));
        for (String line : all_lines)
        {
            String bin_list = line.split(",")[0];
            // The repeated list name of every line is kept only once.
            if (!bin_lists.contains(bin_list))
            {
                bin_lists.add(bin_list);
            }
        }
        lines = all_lines.iterator();
    }

    public boolean hasMoreBins()
    {
        return lines.hasNext();
    }

    public CurrencyBin nextBin()
    {
        String[] fields = lines.next().split(",");
        // Fields run bin list, bin, pan length, currency code, so "T13 List,455513,16,978" gives
        // CurrencyBin("455513", 16, "978", "T13 List"). A blank or short line throws here, and so
        // does a non-numeric pan length.
        return new CurrencyBin(fields[1], Integer.parseInt(fields[2]), fields[3], fields[0]);
    }

    public List<String> getBinContextList()
    {
        return bin_lists;
    }
}
