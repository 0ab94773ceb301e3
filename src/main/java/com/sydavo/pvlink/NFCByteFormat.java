package com.sydavo.pvlink;

import com.sydavo.pvlink.model.Results;

public class NFCByteFormat extends AddNewActivity {
	
	/**
	 * Expected hex text of the version field ("00" or "01") and of the test-type field;
	 * parseToResult compares them as strings.
	 */
	final String NFCIdentifier = "00";
	final String NFCNEWIdentifier = "01";
	final String NFCTestType = "1000";
    /**
     * Each field is described by a LOCATION (index into the line array) and START/END character
     * offsets within that line once spaces are removed. START greater than END means the field
     * runs into the next line for END characters. END equal to 8 means "to the end of the line".
     */
    final int BYTE_VERSION_LOCATION = 1;
    final int BYTE_VERSION_START	= 2;
    final int BYTE_VERSION_END	    = 4;
   
    final int BYTE_VOC_LOCATION = 3;
    final int BYTE_VOC_START = 0;
    final int BYTE_VOC_END	= 6;
   
    final int BYTE_ISC_LOCATION = 3;
    final int BYTE_ISC_START = 6;
    final int BYTE_ISC_END = 4;

    final int BYTE_IRR_LOCATION = 5;
    final int BYTE_IRR_START = 2;
    final int BYTE_IRR_END = 8;

    final int BYTE_AMB_TEMP_LOCATION = 6;
    final int BYTE_AMB_TEMP_START = 0;
    final int BYTE_AMB_TEMP_END = 6;
   
    final int BYTE_CELL_TEMP_LOCATION = 6;
    final int BYTE_CELL_TEMP_START = 6;
    final int BYTE_CELL_TEMP_END = 4;

    final int BYTE_TEST_TYPE_LOCATION = 10;
    final int BYTE_TEST_TYPE_START = 4;
    final int BYTE_TEST_TYPE_END = 8;
   
    final int BYTE_FILL_FACTOR_LOCATION = 11;
    final int BYTE_FILL_FACTOR_START = 0;
    final int BYTE_FILL_FACTOR_END = 6;

    final int BYTE_VMPP_LOCATION = 11;
	final int BYTE_VMPP_START = 6;
	final int BYTE_VMPP_END = 4;

   
    final int BYTE_IMPP_LOCATION = 12;
    final int BYTE_IMPP_START = 4;
    final int BYTE_IMPP_END =  2;
   
    final int BYTE_CURVE_ITEMS_LOCATION = 13;
    final int BYTE_CURVE_ITEMS_START = 2;
    final int BYTE_CURVE_ITEMS_END = 6;

    final int BYTE_CURVE_V_LOCATION = 16;
    final int BYTE_CURVE_V_START = 4;
    final int BYTE_CURVE_V_END = 2;

    final int BYTE_CURVE_I_LOCATION = 17;
    final int BYTE_CURVE_I_START = 2;
    final int BYTE_CURVE_I_END = 8;

    final int BYTE_CURVE_G_LOCATION = 18;
    final int BYTE_CURVE_G_START = 0;
    final int BYTE_CURVE_G_END = 6;  
    
    private Results m_result;
    /**
     * The given Results is not copied; parseMeasurement writes its values straight into it.
     */
    public NFCByteFormat(Results result) {
    	m_result = result;
    }
    
    /**
     * Returns false only when parseMeasurement and parseCurve both finish without a
     * NullPointerException and the curve length check passes. A wrong test type, an unknown
     * version, the FFFFFFFF marker or a short curve all give true.
     */
    public boolean parseToResult(String[] curveDataArray, String nfcDataSize) {
    	boolean returnBool = true;
    	int curveBool = 0;
    	String testTypeString = "";
        String versionReadString = "";
        // A null array makes both reads throw, leaving the strings empty, so the test-type check
        // fails and true is returned.
        try {
        	testTypeString = getStringFromArray(curveDataArray, BYTE_TEST_TYPE_LOCATION, BYTE_TEST_TYPE_START, BYTE_TEST_TYPE_END);
        	versionReadString = getStringFromArray(curveDataArray, BYTE_VERSION_LOCATION, BYTE_VERSION_START, BYTE_VERSION_END);
        	} catch(NullPointerException e)  {
        		
        	}
	       // The inner condition reduces to the version text being "00" or "01", given that the
	       // test type already matched.
	       if(testTypeString.equals(NFCTestType)) {  
	       	//check for version number
	    	  	   if(testTypeString.equals(NFCTestType) &&
	    		       (!testTypeString.equals(NFCTestType)||
	    		       (versionReadString.equals(NFCIdentifier)||
	    		       		versionReadString.equals(NFCNEWIdentifier)))) {       
                   //check length of nfc. only nfc0 if length of data is 0xFFFFFFFF
	    		    String nfcSize = getStringFromArray(curveDataArray, BYTE_CURVE_V_LOCATION, 0, BYTE_CURVE_V_END+6);
	    		    if(nfcSize.equals("FFFFFFFF")) return true;
	    		   if(curveDataArray != null) {
	    			   try {
	    				   if(!parseMeasurement(curveDataArray)) curveBool++;
	    			   } catch(NullPointerException e) {
	    				   // If parseMeasurement throws, the counter is reset, so curveBool can
	    				   // reach at most 1 and the result stays true.
	    				   curveBool = 0;
	    			   }
	    		   }
	    		   if(curveDataArray != null) {
	    			   try {
	    				   if(!parseCurve(curveDataArray, nfcDataSize)) curveBool++;
	    			   } catch(NullPointerException e) {
	    			   }
	    		   }
	    		   
	    		   if(curveBool==2) returnBool = false;
	    	   }
	       }
    	return returnBool;
    }
    
    /**
     * Five values (Isc, Voc, Irr, cell and ambient temperature) are byte-reversed and decoded by
     * PatVal2Float, then stored as text. Vmpp, Impp and fill factor go through convertByteToFloat,
     * which reads the bytes in reverse itself. The result always returns false, which
     * parseToResult counts as success.
     */
    public boolean parseMeasurement(String[] curveDataArray) throws NullPointerException{
    	String tempveStr = "";
		tempveStr = getStringFromArray(curveDataArray, BYTE_ISC_LOCATION, BYTE_ISC_START, BYTE_ISC_END);
		tempveStr = rearangeByteInOrder(tempveStr);
		m_result.Isc.set(PatVal2Float(tempveStr).toString());
		
		tempveStr = getStringFromArray(curveDataArray, BYTE_VOC_LOCATION, BYTE_VOC_START, BYTE_VOC_END);
		tempveStr = rearangeByteInOrder(tempveStr);
		m_result.Voc.set(PatVal2Float(tempveStr).toString());
		
		tempveStr = getStringFromArray(curveDataArray, BYTE_IRR_LOCATION, BYTE_IRR_START, BYTE_IRR_END);
		tempveStr = rearangeByteInOrder(tempveStr);
		m_result.Irr.set(PatVal2Float(tempveStr).toString());
		
		tempveStr = getStringFromArray(curveDataArray, BYTE_CELL_TEMP_LOCATION, BYTE_CELL_TEMP_START, BYTE_CELL_TEMP_END);
		tempveStr = rearangeByteInOrder(tempveStr);
		m_result.TempCell.set(PatVal2Float(tempveStr).toString());
		
		tempveStr = getStringFromArray(curveDataArray, BYTE_AMB_TEMP_LOCATION, BYTE_AMB_TEMP_START, BYTE_AMB_TEMP_END);
		tempveStr = rearangeByteInOrder(tempveStr);
		m_result.TempAmbient.set(PatVal2Float(tempveStr).toString());
		
		tempveStr = getStringFromArray(curveDataArray, BYTE_VMPP_LOCATION, BYTE_VMPP_START, BYTE_VMPP_END);
		m_result.Vmpp.set(convertByteToFloat(tempveStr));
		
		tempveStr = getStringFromArray(curveDataArray, BYTE_IMPP_LOCATION, BYTE_IMPP_START, BYTE_IMPP_END);
		m_result.Impp.set(convertByteToFloat(tempveStr));
		
		tempveStr = getStringFromArray(curveDataArray, BYTE_FILL_FACTOR_LOCATION, BYTE_FILL_FACTOR_START, BYTE_FILL_FACTOR_END);
		m_result.FillFactor.set(convertByteToFloat(tempveStr));
		
		tempveStr = getStringFromArray(curveDataArray, BYTE_VERSION_LOCATION, BYTE_VERSION_START, BYTE_VERSION_END);

		 // The version is the first byte of the version field, read as hex 0 to 255.
		 m_result.VersionNFC.set(parseU8(tempveStr));
		 return false;		 
    }

	/**
	 * Returns true when nfcDataSize, a decimal byte count less 16 header bytes, divided by 4 is
	 * below the stored point count; then no points are added. Example: size "216" gives 200/4 =
	 * 50, so a count of 60 is rejected and 50 is accepted.
	 */
	public boolean parseCurve(String[] curveDataArray, String nfcDataSize) throws NullPointerException {
   	//clear the curve data before parsing
					curveIData.clear();
					curveVData.clear();
					curveGData.clear();
					curvePData.clear();
        String nRawVal;
        String nCurrValS;
        String tempveStr = "";
        boolean returnBool = false;
        int m_number_of_curve_points = 0;
            tempveStr = getStringFromArray(curveDataArray, BYTE_CURVE_ITEMS_LOCATION, BYTE_CURVE_ITEMS_START, BYTE_CURVE_ITEMS_END);
            m_number_of_curve_points = parseU16(tempveStr);
        
            int nCurveLen = Integer.valueOf(nfcDataSize).intValue()-16;
            //-- must at least contain the points
            if((nCurveLen/4)<m_number_of_curve_points) {
                returnBool = true;
            } else {
                for(int idx=0; idx<m_number_of_curve_points; idx++)
                {
                    String measureString = "";
                    measureString = getStringFromArray(curveDataArray, BYTE_CURVE_V_LOCATION+(idx*4), BYTE_CURVE_V_START, BYTE_CURVE_V_END);
                    nRawVal = convertByteToFloat(measureString);
                    measureString = getStringFromArray(curveDataArray, BYTE_CURVE_I_LOCATION+(idx*4), BYTE_CURVE_I_START, BYTE_CURVE_I_END);
                    nCurrValS = convertByteToFloat(measureString);
                    curveVData.add(Double.parseDouble(nRawVal));
                    curveIData.add(Double.parseDouble(nCurrValS));
                    
                    measureString = "";
                    measureString = getStringFromArray(curveDataArray, BYTE_CURVE_G_LOCATION+(idx*4), BYTE_CURVE_G_START, BYTE_CURVE_G_END);
                    measureString = rearangeByteInOrder(measureString);
                    curveGData.add(PatVal2Float(measureString));
                    
                    curvePData.add(Double.parseDouble(nRawVal)*Double.parseDouble(nCurrValS));

                }
            }
        return returnBool;
    }
	
	 /**
	  * Only input whose first two characters are "10" is decoded; anything else gives 0.0. The
	  * remaining hex text is split into two parts. The low 14 bits are the magnitude, capped at
	  * 9999. The bits above pick the scale from the four-entry table. Example: "104064" gives
	  * 0x4064 = 16484; 16484 & 0x3FFF = 100, 16484 >> 14 = 1, result 100 × 0.1 = 10.0.
	  */
	 public Double PatVal2Float(String pVal)
	    {
	        Double dReturn = 0.0;
	        String faktor, wert;
	        long pValLong, pValBitShift;
	        
	        faktor = pVal.substring(0, 2);
	        wert = pVal.substring(2);
	        
	        if (faktor.equals("10"))
	        {
	            pValLong = Long.parseLong(wert, 16);
	            Double[] faktorTable = { 1.0, 0.1, 0.01, 0.001 };
	            pValBitShift = pValLong & 0x3FFF;
	            if(pValBitShift > 9999) pValBitShift = 9999;
	            dReturn = (double)pValBitShift;
	            dReturn = dReturn * faktorTable[(int) (pValLong >> 14)];
	        }
	        return dReturn;
	    }
	 
	 /**
	  * Reads two hex bytes little-endian: "2C01" gives 0x2C + (0x01 << 8) = 44 + 256 = 300.
	  */
	 public int parseU16(String u16) {
	        int u16Long;
	        String doubleByteHighStr;
	        String doubleByteLowStr;
	        int doubleByteHighLong;
	        int doubleByteLowLong;
	        doubleByteLowStr = u16.substring(0, 2);
	        doubleByteHighStr = u16.substring(2);
	       
	        doubleByteLowLong = Short.parseShort(doubleByteLowStr, 16);
	        doubleByteHighLong = Short.parseShort(doubleByteHighStr, 16);
	        u16Long = doubleByteLowLong + (doubleByteHighLong << 8);
	        
	        return u16Long;
	    }
	 
	    public int parseU8(String u16) {
	        int u16Long;
	        String doubleByteStr;
	        doubleByteStr = u16.substring(0, 2);
	        u16Long = Short.parseShort(doubleByteStr, 16);
	        return u16Long;
	    }
	    
	    public String getStringFromArray(String[] curveDataArray, int byteNumber, int startByte, int endByte) {
	        String curveDataArrayLine;
	    	//check for byte overlapping
	    	if(startByte > endByte) {
	    		//replace spaces from byte before
	    		curveDataArrayLine = curveDataArray[byteNumber];
	    		curveDataArrayLine = curveDataArrayLine.replace(" ", "");
	    		String curveDataArrayLine2 = curveDataArray[byteNumber+1];
	    		curveDataArrayLine2 = curveDataArrayLine2.replace(" ", "");
	    		curveDataArrayLine = curveDataArrayLine.substring(startByte)+curveDataArrayLine2.substring(0, endByte);
	    	} else {
	    		
	    		curveDataArrayLine = curveDataArray[byteNumber];
	    		curveDataArrayLine = curveDataArrayLine.replace(" ", "");
	    		if(endByte == 8) curveDataArrayLine = curveDataArrayLine.substring(startByte);
	    		else curveDataArrayLine = curveDataArrayLine.substring(startByte, endByte);
	    		
	    	}
			return curveDataArrayLine;
	    }
	    
	    /**
	     * Swaps the outer byte pairs, so "AABBCC" becomes "CCBBAA"; input must have at least 4
	     * characters.
	     */
	    public String rearangeByteInOrder(String tempveStr) {
	        String result = tempveStr.substring(4)+tempveStr.substring(2,4)+tempveStr.substring(0,2);
	        return result;
	    }
	    
	    /**
	     * Left-pads to 6 hex characters and reads them as three little-endian bytes: F2 first, F1
	     * middle, F0 last. Bit 7 of F0 is the sign. The exponent is the remaining 7 bits of F0,
	     * shifted left by one, plus bit 7 of F1, minus 127. The mantissa is 1 + 15 bits / 32768.
	     * Example: "00803F" gives mantissa 1.0 and exponent 126+1−127 = 0, so "1.0". "000040"
	     * gives exponent 1, so "2.0".
	     */
	    public String convertByteToFloat(String byteString) {
	    	String tempveStr = byteString;
	    	int tempStrLen = tempveStr.length();
	        while(tempStrLen < 6) {
        		tempveStr = "0"+tempveStr;
        		tempStrLen = tempveStr.length();
        	}
	        int F0 = Integer.parseInt(tempveStr.substring(4), 16);
	        int F1 = Integer.parseInt(tempveStr.substring(2,4), 16);
	        int F2 = Integer.parseInt(tempveStr.substring(0,2), 16);
	        
	        int nMant=0;
	        int nExp=0;
	        int nExpoD=0;
	        double nRawVal=0.0;
	        nMant = (F1&0x7f)*256+F2;
	        nRawVal = 1+(double)nMant/(0x8000);
	        nExpoD = F0&0x7F;
	        nExp = (nExpoD<<1) + ((F1&0x80)>>>7) - 127;
	        // All three bytes zero is returned as "0" instead of the 2^−127 value the formula
	        // would give.
	        if((F2+F1+F0)==0)
	        {
	            return "0";
	        } else 
	        {
	        if ((F0 >> 7 & 0x01) == 1) 
	        {
	            nRawVal = nRawVal*-1;
	        } 
	        return String.valueOf(nRawVal * java.lang.Math.pow(2.0, nExp));
	        }
	    }
}
