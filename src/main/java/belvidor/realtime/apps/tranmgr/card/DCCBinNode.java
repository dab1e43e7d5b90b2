package belvidor.realtime.apps.tranmgr.card;

import java.util.Comparator;
import java.util.TreeSet;

import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Digit trie of DCCBins. The candidates are kept sorted by list name, BIN and PAN length, which
 * makes the choice among several lists deterministic.
 */
public class DCCBinNode
{
     private DCCBinNode[] nodes = new DCCBinNode[10];
     private static Comparator<DCCBin> binComparator = new DCCBinComparator();
     /**
      * The TreeSet uses the comparator, not equals, to detect duplicates. The two agree because
      * both ignore case on the list name and ignore currency.
      */
     private TreeSet<DCCBin> candidates = new TreeSet<DCCBin>(DCCBinNode.binComparator);
     
     public boolean insert (DCCBin candidate, int charPosition)
     {
          if (charPosition == candidate.getBinLength())
          {
         return addCandidate(candidate);
          }
          char currentChar = candidate.getCharAt(charPosition);
          int digitValue = Character.digit (currentChar, 10);
          if (nodes[digitValue] == null)
          {
               nodes[digitValue] = new DCCBinNode();
          }

          return nodes[digitValue].insert (candidate, charPosition + 1);
     }
     
     private boolean addCandidate(DCCBin candidate)
     {
         if (candidate == null)
         {
          throw new XSoftwareFailure();
         }
         return this.candidates.add(candidate);
     }

     /**
      * Only candidates in binListsToConsider count. The deepest level with a usable candidate
      * wins, so the longest BIN overrides shorter ones.
      */
     DCCBin getBinMatch (char[] pan, CaselessHashtable binListsToConsider, int charPosition, DCCBin bestMatch)
    {
        int panLength = pan.length;

        // Loop through all candidates to find matching Pan Length
        // But only care about those that are in the BIN lists we want
        // If we have already found a match with pan length zero, ignore any further matches with pan length zero
        // If we found an exact match, then no point to continue to look - we can return the first exact match we find.
        // If we found no exact pan length, use the BIN list with a pan length of zero
        boolean matchedWildCardPanLength = false;

        //Loop through all candidates to find matching BIN and Pan Length
        for(DCCBin candidate : this.candidates)
        {
            String binListOfCandidate = candidate.getBinListName();
            // Candidates from lists outside the group are invisible here, even though they share
            // the node.
            if (!binListsToConsider.containsKey(binListOfCandidate)) { continue; }

            // The first length-0 candidate in sorted order, meaning the alphabetically first list,
            // is kept as the fallback at this level.
            if (candidate.getPanLength() == 0 && !matchedWildCardPanLength)
            {
                bestMatch = candidate;
                matchedWildCardPanLength = true;
                //Continue looking for a BIN with exact Pan length
                continue;
            }
            else if (panLength == candidate.getPanLength())
            {
                //Return the first match, this must be the best candidate
                    bestMatch = candidate;
                // An exact length match ends the scan. With the same BIN and length in two lists,
                // the list that sorts first wins.
                break;
            }
        }

        // If we are done searching based on the length of the pan, return what we found
        if (charPosition == panLength)
        {
            return bestMatch;
        }

        char currentChar = pan[charPosition];
        // A non-digit in the PAN gives -1 and an out-of-bounds exception.
        int digitValue = Character.digit(currentChar, 10);
        
        // We try to match the pan with what we have in our tree. If we found a better candidate in the deeper levels, use it
        // If we did not find a better candidate, the bestMatch will be unchanged.
        if (nodes[digitValue] != null)
        {
            // A deeper level replaces bestMatch only if it finds a candidate. Otherwise this
            // level's result is carried back up.
            return nodes[digitValue].getBinMatch(pan, binListsToConsider, charPosition + 1, bestMatch);
        }
        
        return bestMatch;
    }

    //Overridden super class
    public String toString()
    {
        return toString (0);
    }

    //---------------------------------------------------
    //pretty print
    //---------------------------------------------------
    private String toString (int depthLevel)
    {
        String returnString = "";
        int i;

        returnString += "\nC: ";
        for(DCCBin candidate : this.candidates)
        {
               returnString += candidate.toString();
        }

        depthLevel++;

        for (i=0 ; i<10 ; i++)
        {
            if (nodes[i] != null)
            {
                returnString += "\n" + depthLevel + "[" + i + "]:" + nodes[i].toString (depthLevel);
            }
        }
        return returnString;
    }
    
    //---------------------------------------------------
    //Orders candidates by BIN list name, then BIN, then PAN length
    //---------------------------------------------------
    static class DCCBinComparator implements Comparator<DCCBin>
    {
        /**
         * Agrees with DCCBin.equals: the same list name ignoring case, the same BIN and the same
         * length compare as 0.
         */
        public int compare(DCCBin o1, DCCBin o2)
        {
            // 1. compare bin list name
            int result = o1.getBinListName().compareToIgnoreCase(o2.getBinListName());
            if (result == 0)
            {
                // 2. compare bin
                result = o1.getBin().compareTo(o2.getBin());
                if (result == 0)
                {
                    // 3. compare pan length
                    result = Integer.compare(o1.getPanLength(), o2.getPanLength());
                }
            }
            return result;
        }    
    }
}
