/*
 * Loads a text file line by line and takes its first four lines as header values, stored through
 * the setters of VariableGeneral.LireCSV. lireCSV reads the file named by VariableGeneral.AppName
 * into the static list contenuDuFichierCSV and sets those header values as it goes. Convertisseur
 * and ConvertisseurB set them again from that list, so they depend on a prior call to lireCSV.
 * Static helpers take one ';'-separated data row and normalise its first field as a date and its
 * second field as a time. lireArrayList is a self-contained ArrayList walkthrough, and
 * lireCSVReader prints rows parsed by opencsv.
 */
package fr.fentavel.dlk301;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CSVReaderJC{

/**
 * Shared by every instance: lireCSV clears and refills it and both converters read it, so lireCSV
 * must run first or the converters see the previous file's lines, or none.
 */
public static  ArrayList<String> contenuDuFichierCSV = new ArrayList<>();
public static String Appareil="";
public static String NomDuSite="";
public static String Legende="";
public static String Table="";


  /**
   * Returns every line of the named file in order, without line terminators. Any exception,
   * including a missing file, prints a message and returns null instead of a partial list, so
   * callers must check for null.
   */
  public List<String> readFile(String fileName) {
    List<String> records = new ArrayList<String>();
    try {
      BufferedReader reader = new BufferedReader(new FileReader(fileName));
      String line;
      while ((line = reader.readLine()) != null) 
      {
        records.add(line);
      }
      reader.close(); 
      return records;
    } catch (Exception e) 
    {
      System.err.format("Exception occurred trying to read '%s'.", fileName);
      e.printStackTrace();
      return null;
    }
  }
  
  public void lireCSV()  
  {
      // The path comes from VariableGeneral.AppName, the same source lireCSVReader uses.
      File file = new File(VariableGeneral.AppName);
      FileReader fr = null;
     
      // Clearing first leaves only this file's lines in the list; without it a second call would
      // append to the previous file's contents.
      contenuDuFichierCSV.clear();
      try 
      {
        fr = new FileReader(file);     
      } 
      catch (Exception e) 
      {
        System.out.println("--------------erreur 1-------------");
        e.printStackTrace();
      }
      
       try 
      {
        BufferedReader br = new BufferedReader(fr);
        String line = "";
       int numeroLigne=0;
         while((line = br.readLine()) != null)
        {
        // Every line, headers included, goes into the list, so data rows start at index 4.
        contenuDuFichierCSV.add(line);
        if(numeroLigne<4)
        {
        if(numeroLigne==0)
        {
         VariableGeneral.LireCSV.setNomAppareil(line);
        }
        if(numeroLigne==1)
        {
         VariableGeneral.LireCSV.setNomDuSite(line);
        }
         if(numeroLigne==2)
        {
         VariableGeneral.LireCSV.setLegende(line);
        }
        if(numeroLigne==3)
        {
         // The number is parsed as an int and then narrowed to a byte, so values outside -128..127
         // wrap, e.g. "300" becomes 44. Non-numeric text throws NumberFormatException, which the
         // catch below handles by ending the read while keeping the lines already added.
         VariableGeneral.LireCSV.setNumTable((byte)Integer.parseInt(line));
        }
        }
        else
        {
        // Lines from the fifth onward are only echoed with their index.
        System.out.println(numeroLigne+">>>>"+line);
        }
        numeroLigne++;
        }    
        br.close();
      } 
      catch (Exception e) 
      {
        System.out.println("--------------erreur 2-------------"+e.getMessage());
        e.printStackTrace();
      }
   
   
  }
  
  
    public void Convertisseur()
    {

        // Records the list size, then requires more than three lines so that indices 0 to 3 exist;
        // with fewer lines no header setter is called.
        VariableGeneral.LireCSV.setFileSizeCSV(contenuDuFichierCSV.size());
        int nombreLignes = VariableGeneral.LireCSV.getFileSizeCSV() ;
        if(nombreLignes>3)
        {

                VariableGeneral.LireCSV.setNomAppareil(contenuDuFichierCSV.get(0));
                 VariableGeneral.LireCSV.setNomDuSite(contenuDuFichierCSV.get(1));
                 VariableGeneral.LireCSV.setLegende(contenuDuFichierCSV.get(2));   
                 // Unlike lireCSV, Byte.valueOf rejects values outside -128..127, e.g. "300"
                 // throws NumberFormatException, and nothing here catches it.
                 VariableGeneral.LireCSV.setNumTable(Byte.valueOf(contenuDuFichierCSV.get(3)));

     }
    }
    
    public void ConvertisseurB()
    {

        VariableGeneral.LireCSV.setFileSizeCSV(contenuDuFichierCSV.size());
        int nombreLignes = VariableGeneral.LireCSV.getFileSizeCSV() ;
        if(nombreLignes>3)
        {
                VariableGeneral.LireCSV.setNomAppareil(contenuDuFichierCSV.get(0));
                 VariableGeneral.LireCSV.setNomDuSite(contenuDuFichierCSV.get(1));
                 VariableGeneral.LireCSV.setLegende(contenuDuFichierCSV.get(2));   
                 VariableGeneral.LireCSV.setNumTable(Byte.valueOf(contenuDuFichierCSV.get(3)));
         }
      //retrieving items through index
      System.out.println("Retrieving items with loop using index and size list");
      // Starts at 4 to skip the four header lines; with four or fewer lines nothing is printed.
      for(int i = 4; i < contenuDuFichierCSV.size(); i++) 
      {
         String str = contenuDuFichierCSV.get(i);
         System.out.println("Index: " + i + " - Item: " + str);
      }
    }    
    
/**
 * Takes the first ';'-separated field, strips spaces and rewrites a two-digit-year date with a
 * four-digit year, e.g. "05/03/21;10:00:00" gives "05/03/2021". A line without ';' is used whole.
 * On a parse failure the stack trace is printed and an empty string is returned.
 */
public static String ExtraireDateCSV(String line) // TODO Normalisation et correction de la date lue dans le fichier CSV
    {
        // SimpleDateFormat is lenient by default, so out-of-range parts roll over, e.g. "32/01/21"
        // gives "01/02/2021". A two-digit year is placed within 80 years before and 20 years after
        // the moment the format is created.
        DateFormat originalFormat = new SimpleDateFormat("dd/MM/yy");
        DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        String result = "";
        String[] parts = line.split(";");
        String date = parts[0];
        date=date.replaceAll(" ","");
        try
        {
            Date t = originalFormat.parse(date);
            result = targetFormat.format(t);
        } 
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
/**
 * Parses like ExtraireDateCSV but writes the year first, e.g. "05/03/21" gives "2021/03/05"; an
 * unparsable date also yields an empty string.
 */
public static String ExtraireDateReverseCSV(String line) // TODO Normalisation et correction de la date lue dans le fichier CSV
    {
        DateFormat originalFormat = new SimpleDateFormat("dd/MM/yy");
        DateFormat targetFormat = new SimpleDateFormat("yyyy/MM/dd");
        String result = "";
        String[] parts = line.split(";");
        String date = parts[0];
        date=date.replaceAll(" ","");
        try
        {
            Date t = originalFormat.parse(date);
            result = targetFormat.format(t);
        } 
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Normalises the second ';' field by parsing and re-formatting with one 24-hour pattern, e.g.
     * " 8:5:3" gives "08:05:03", and leniency turns "25:00:00" into "01:00:00". A line without ';'
     * has no second field and throws ArrayIndexOutOfBoundsException, which is not caught here,
     * while an unparsable time returns an empty string.
     */
    public static String ExtraireHeureCSV(String line) // TODO Normalisation de l'heure lue dans le fichier csv
    {
        DateFormat targetFormat = new SimpleDateFormat("HH:mm:ss");
        String result = "";
        String[] parts = line.split(";");
        String date = parts[1];
        date=date.replaceAll(" ","");
        try
        {
            Date t = targetFormat.parse(date);
            result = targetFormat.format(t);
        } 
        catch (ParseException e) 
        {
            e.printStackTrace();
        }
        return result;
    }
    
    
    /**
     * Only dates shorter than eight characters are rebuilt. The value is split on '/', empty
     * pieces are skipped and the first three non-empty pieces are padded to two digits, so
     * "5/3/21" and "5//3/21" both become "05/03/21". Any further pieces are dropped.
     */
    private String corrigeDateCSV(String date, String time) // FIXME Appel, utilité de la méthode
    {
        // TODO Pour traiter correctement les dates qui sont mal formattées.
        if (date.length()<8 )
        {   
            String ch2[]=date.split("/");
            String tjs="";
            String tms="";
            String tas="";
            int nombre=0;
            for(int i=0;i<ch2.length;i++)
            {
                if(ch2[i].length()>0)
                {
                switch (nombre ++)
                    {
                    case 0 :
                        tjs = (ch2[i].length()<2) ? "0"+ch2[i] : ch2[i];
                     break;
                    case 1 :
                        tms = (ch2[i].length()<2) ? "0"+ch2[i] : ch2[i];
                     break;
                     case 2 :
                        tas = (ch2[i].length()<2) ? "0"+ch2[i] : ch2[i];
                     break;
                    }
                }
            }
            date=tjs+"/"+tms+"/"+tas;
            if(time.length()<8 )
            {
                String ts="";
                String ch3[]=date.split("/");
                String tms2="";
                String tas2="";
                int nombre2=0;
                for(int i=0;i<ch3.length;i++)
                {
                    if(ch3[i].length()>0)
                    {
                    switch (nombre2 ++)
                        {
                        case 0 :
                            ts = (ch3[i].length()<2) ? "0"+ch3[i] : ch3[i];
                         break;
                        case 1 :
                            tms2 = (ch3[i].length()<2) ? "0"+ch3[i] : ch3[i];
                         break;
                        case 2 :
                            tas2 = (ch3[i].length()<2) ? "0"+ch3[i] : ch3[i];
                         break;
                        }
                    }
                 }
                time=ts+"/"+tms2+"/"+tas2;
            }
        } // FIN SI DATE INFERIEURE A 8
        // Joins the date and time with one space. A date of eight or more characters passes
        // through unchanged, e.g. "05/03/2021" with "08:00:00" gives "05/03/2021 08:00:00".
        return date + " " + time;
    }
    
    /**
     * Works only on a local list and does not touch contenuDuFichierCSV.
     */
    public void lireArrayList() 
    {
        //step1: declaring/creating an arraylist, adding values and printing the contents
        ArrayList<String> arraylist = new ArrayList<String>();
        //adding objects into arraylist
        arraylist.add("Item1");
        arraylist.add("Item2");
        // Index 2 equals the current size, so this appends, giving [Item1, Item2, Item3, Item4].
        arraylist.add(2, "Item3");
        arraylist.add("Item4");
        System.out.println("The arraylist contains the following elements: "+arraylist);

        //step2: returning a given element from the arraylist using its index
        int pos = arraylist.indexOf("Item2");
        // pos is 1 here; indexOf would give -1 for an absent item.
        System.out.println("The index of Item2 is: "+pos);

        //step3: checking if the arraylist is empty
        boolean answer = arraylist.isEmpty();
        System.out.println("Checking if the arraylist is empty: "+answer);

        //step4: determining the size of the arraylist
        int size = arraylist.size();
        System.out.println("The size of the list is: "+size);

        //step5: checking if the arraylist contains a certain object
        answer = arraylist.contains("Item5");
        System.out.println("Checking if the arraylist contains the object Item5: "+answer);

        //step6: returning an object in the arraylist at a given index 
        String str = arraylist.get(0);
        System.out.println("The item is the index 0 is: "+str);

        //step7: retrieving all items through index and foreach loop
        //retrieving items with index
        System.out.println("Retrieving items with loop using index and size list");
        for(int i = 0; i < arraylist.size(); i++) 
        {
            str = arraylist.get(i);
            System.out.println("Index: " + i + " - Item: " + str);
        }

        //retrieving items with foreach loop
        System.out.println("Retrieving items using foreach loop");
        for(String item : arraylist) {
            System.out.println("Item is: " + item);
        }

        //retrieving items using iterator
        System.out.println("Retrieving items using iterator");
        Iterator it = arraylist.iterator();
        while(it.hasNext()) 
        {
            str = (String) it.next();
            System.out.println("Item is: " + str);
        }

        //substep8: updating an object in the arraylist
        arraylist.set(1, "NewItem");
        // set replaces index 1, giving [Item1, NewItem, Item3, Item4].
        System.out.println("The arraylist after the replacement is: "+arraylist);

        //substep9: Removing an object using an index or the object name
        arraylist.remove(0);
        // remove(0) shifts the rest left, and removing "Item3" by value then leaves [NewItem,
        // Item4].
        arraylist.remove("Item3");
        System.out.println("The final contents of the arraylist are: "+arraylist);

        //step10: converting arraylist to an array
        String[] arr = arraylist.toArray(new String[arraylist.size()]);
        // The array therefore holds two elements.
        System.out.println("The array created after the conversion of our arraylist is: "+Arrays.toString(arr));
    }  
    
    
    
    /**
     * Parses the same file with opencsv, which splits on its default comma separator and handles
     * quoted fields, and prints the first three fields of each row.
     */
    public void lireCSVReader() 
    {
        File file = new File(VariableGeneral.AppName);
        FileReader fileReader;
        try 
        {
            fileReader = new FileReader(file);
            CSVReader reader = new CSVReader(fileReader);
            String [] nextLine;
            //nextLine[] is an array of values from the line
            while ((nextLine = reader.readNext()) != null) 
            {
                // A row with fewer than three fields, such as the ';' header lines, is skipped.
                if (nextLine.length >= 3)
                    System.out.println("Lue= " + nextLine[0] + ", code= " + nextLine[1] + " , name=" + nextLine[2] + "]"); 
            }
            reader.close();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }
   

}
