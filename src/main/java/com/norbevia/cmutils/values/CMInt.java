/*
 * Mutable int holder built from a plain number, from a number with a GB, MB or KB suffix, or from
 * a size plus unit name. It stores the result as bytes using binary multiples of 1024. String
 * parsing first looks for a unit suffix and falls back to Integer.parseInt when there is none.
 */
package com.norbevia.cmutils.values;

public class CMInt{
  
  public static final String GIGABYTE = "GB";
  public static final String MEGABYTE = "MB";
  public static final String KILOBYTE = "KB";
  
  private int theInt = 0;

  /**
   * Order matters: getMeasurementValue uses the first unit found in the string, checking GB, then
   * MB, then KB.
   */
  private static final MeasurementUnit[] measurementUnits = new MeasurementUnit[] {
    new MeasurementUnit(GIGABYTE,1024*1024*1024),
    new MeasurementUnit(MEGABYTE,1024*1024),
    new MeasurementUnit(KILOBYTE,1024)};
  
  public CMInt(int i) {
    theInt = i;
  }

  public CMInt(String iStr) {
    theInt = getIntegerValue(iStr);
  }
  
  public CMInt(int size, String unit) {
    MeasurementUnit measurementUnit = getMeasurementUnit(unit);
    if(measurementUnit == null) {
     throw new UnsupportedOperationException("Unknown unit: "+ unit); 
    }
    // Example: new CMInt(4, "KB") stores 4096. The unit match is exact and case-sensitive, so "kb"
    // or null throws UnsupportedOperationException.
    theInt = Math.multiplyExact(size, measurementUnit.getSizeFactor());   
  }
  
  private MeasurementUnit getMeasurementUnit(String unit) {
    int i = 0;
    for(i = 0; i < measurementUnits.length; i++) {
      if(measurementUnits[i].getMeasureUnit().equals(unit)) {
        return measurementUnits[i];
      }
    }
    return null;
  }

  public int intValue() {
    return theInt;
  }
  
  public void setValue(int i) {
   theInt = i; 
  }
  
  public void setValue(String value) {
    theInt = getIntegerValue(value);
  }
  
  public String toString() {
    return String.valueOf(theInt);
  }
  
  private int getIntegerValue(String iStr) {
    int size = getMeasurementValue(iStr);
    // -1 means no unit was found; a suffixed value can never produce -1 because every factor is at
    // least 1024. Unsuffixed text like "abc" makes parseInt throw NumberFormatException.
    if(size == -1){
     return Integer.parseInt(iStr);
    }
    return size;
  }
  
  private int getMeasurementValue(String iStr) {
   // Input must be non-null; surrounding whitespace is ignored.
   iStr = iStr.trim();
   for(int i = 0; i < measurementUnits.length; i++) {
     MeasurementUnit unit = measurementUnits[i];
     if(iStr.indexOf(unit.getMeasureUnit()) != -1) {
       return getSize(iStr,unit);
     }
   }
   return -1;      
  }
  
  private int getSize(String str, MeasurementUnit unit) {
   int pos = str.indexOf(unit.getMeasureUnit());
   // The unit must end the string: "10 MB" gives 10485760, while "10MB!" throws
   // UnsupportedOperationException. The number part is trimmed, so a space before the unit is
   // allowed.
   if(str.length() > (pos + unit.getMeasureUnit().length() )){  
     throw new UnsupportedOperationException("The size indicator must be the last element provided");
   }
   int size = Integer.parseInt(str.substring(0,pos).trim());
   return Math.multiplyExact(size, unit.getSizeFactor());
  }

  private static final class MeasurementUnit {
    private int sizeFactor_ = -1;
    private String unit_ = null;
    public MeasurementUnit(String unit, int sizeFactor) {
     unit_ = unit;
     sizeFactor_ = sizeFactor;   
    }
    public int getSizeFactor() {
      return sizeFactor_;
    }
    public String getMeasureUnit() {
      return unit_;
    }    
  }
}
