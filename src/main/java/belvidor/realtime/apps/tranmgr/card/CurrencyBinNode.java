/*
 * Stores currency BINs in a trie with one level per decimal digit: child slot i follows digit i,
 * and candidates holds the BINs whose last digit leads to this node. Insertion consumes one BIN
 * digit per level. Lookup follows the PAN's digits and carries a running best match downward, so
 * the deepest node that has a fitting candidate wins, which gives the longest matching BIN prefix.
 */
package belvidor.realtime.apps.tranmgr.card;

import java.util.HashSet;
import java.util.Set;

import belvidor.realtime.sdk.util.XSoftwareFailure;

public class CurrencyBinNode
{
     private CurrencyBinNode[] nodes = new CurrencyBinNode[10];
     private Set<CurrencyBin> candidates = new HashSet<CurrencyBin>();

     public boolean insert (CurrencyBin candidate, int charPosition)
     {
          // Recursion ends once every BIN character is consumed; e.g. BIN 45 is stored in root ->
          // nodes[4] -> nodes[5].
          if (charPosition == candidate.getBinLength())
          {
              return addCandidate(candidate);
          }
          char currentChar = candidate.getCharAt(charPosition);
          // BIN characters must be digits; for any other character Character.digit returns -1 and
          // the array access throws.
          int digitValue = Character.digit (currentChar, 10);
          if (nodes[digitValue] == null)
          {
               nodes[digitValue] = new CurrencyBinNode();
          }
          return nodes[digitValue].insert(candidate, charPosition + 1);
     }

     private boolean addCandidate(CurrencyBin candidate)
     {
         if (candidate == null)
         {
          throw new XSoftwareFailure();
         }
         // Returns false when an equal candidate (same BIN and PAN length) is already present, and
         // the tree uses that result to skip counting it.
         return this.candidates.add(candidate);
     }

     CurrencyBin getBinMatch (
               char[] pan,
               int charPosition,
               CurrencyBin bestMatch)
     {
         int panLength = pan.length;
         
         //Loop through all candidates to find matching Pan Length
         for(CurrencyBin candidate : this.candidates)
         {  
          //If zero, consider this to be our lead choice.
          if (candidate.getPanLength() == 0)
          {
              // A zero PAN length matches any PAN but serves only as a fallback: the loop keeps
              // going, and an exact length match replaces it.
              bestMatch = candidate;
          }
          else if (panLength == candidate.getPanLength())
          {
              //Return the first match
              bestMatch = candidate;
              // Equality on BIN and PAN length allows at most one exact-length candidate per node,
              // so the first one found is the only one.
              break;
          }
         }
          
         // Every PAN digit has been used, so there is no deeper node to try.
         if (charPosition == panLength) 
         {
         return bestMatch;
         }
          
         char currentChar = pan[charPosition];
         int digitValue = Character.digit(currentChar, 10);
         if (nodes[digitValue] != null)
         {
             // The best match found so far is passed down and is overwritten only if a deeper node
             // has a fitting candidate.
             return nodes[digitValue].getBinMatch(pan, charPosition + 1, bestMatch);
         }
          
         // Example: a 16-digit PAN starting 4512 with BINs 45 (length 0) and 451 (length 19) picks
         // 45 at node 45, keeps it at node 451 because 19 does not match, and returns it because
         // node 4512 does not exist.
         return bestMatch;
     }

     //Overridden super class
     public String toString()
     {
          return toString(0);
     }

     //---------------------------------------------------
     //pretty print
     //---------------------------------------------------
     private String toString (int depthLevel)
     {
          String returnString = "";
          int i;

          returnString += "\nC: ";
          for(CurrencyBin candidate : this.candidates)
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
}
