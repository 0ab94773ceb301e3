/*
 * Normalises free-form text into a string that Double.parseDouble can read, then converts it to a
 * Double. Both formatter variants keep digits, dots, commas and minus signs, move any minus to the
 * front, turn commas into dots and keep only the first dot. The two parsers wrap them and fall
 * back to 0.0.
 */
package com.sydavo.core;

public class StringFormatter {




    /**
     * Example: "-1,234.5 kW" is stripped to "-1,234.5", keeps its leading minus, becomes
     * "-1.234.5" and ends as "-1.2345". Null or empty input gives "0".
     */
    public  String nsStringFormatter(String stringToFormat) {
        String result = "0";
        if (stringToFormat != null && !"".equals(stringToFormat)) {
            String tmpDouble = stringToFormat.replaceAll("[^0-9.,-]", "");
            // A leading separator gets a zero in front, so ",5" becomes "0.5". A lone "-", "-." or
            // "-," becomes a negative zero.
            if (tmpDouble.startsWith(".")){
                tmpDouble = tmpDouble.replaceFirst("\\.","0.");
            } else if (tmpDouble.startsWith(",")){
                tmpDouble = tmpDouble.replaceFirst(",","0.");
            } else if (tmpDouble.equals("-")){
                tmpDouble = tmpDouble.replace("-", "-0.0");
            } else if (tmpDouble.equals("-.")){
                tmpDouble = tmpDouble.replace("-.", "-0.");
            } else if (tmpDouble.equals("-,")){
                tmpDouble = tmpDouble.replace("-,", "-0.");
            }
            // Every minus sign is removed and a single one is placed first, so "5-3" becomes
            // "-53".
            if (tmpDouble.contains("-")){
               tmpDouble =  "-" + tmpDouble.replace("-", "");
            }

            if (tmpDouble.contains(",")){
                tmpDouble =  tmpDouble.replace(",", ".");
            }
            result = tmpDouble;
        }
        // Input with no kept characters, such as "abc", strips to an empty string and falls back
        // to "0".
        if (result.isEmpty() || result == null){
            result = "0";
        }
        // keep only the first decimal point
        int idx = result.indexOf(".");
        if (idx != -1) {
            String up = result.substring(idx + 1);
            String down = up;
            if (up.contains(".")){
                down = up.replace(".","");
            }
            result = result.substring(0, idx) + "." + down;
        }
        return result;
    }

    /**
     * Same steps as the instance version, except that a leading comma becomes "0,". The comma
     * replacement then turns that into "0." anyway, so both versions give the same results.
     */
    public  static String staticStringFormatter(String stringToFormat) {
        String result = "0";
        if (stringToFormat != null && !"".equals(stringToFormat)) {
            String tmpDouble = stringToFormat.replaceAll("[^0-9.,-]", "");
            if (tmpDouble.startsWith(".")){
                tmpDouble = tmpDouble.replaceFirst("\\.","0.");
            } else if (tmpDouble.startsWith(",")){
                tmpDouble = tmpDouble.replaceFirst(",","0,");
            } else if (tmpDouble.equals("-")){
                tmpDouble = tmpDouble.replace("-", "-0.0");
            } else if (tmpDouble.equals("-.")){
                tmpDouble = tmpDouble.replace("-.", "-0.");
            } else if (tmpDouble.equals("-,")){
                tmpDouble = tmpDouble.replace("-,", "-0,");
            }
            if (tmpDouble.contains("-")){
                tmpDouble =  "-" + tmpDouble.replace("-", "");
            }

            if (tmpDouble.contains(",")){
                tmpDouble =  tmpDouble.replace(",", ".");
            }
            result = tmpDouble;
        }
        if (result.isEmpty() || result == null){
            result = "0";
        }
        // keep only the first decimal point
        int idx = result.indexOf(".");
        if (idx != -1) {
            String up = result.substring(idx + 1);
            String down = up;
            if (up.contains(".")){
                down = up.replace(".","");
            }
            result = result.substring(0, idx) + "." + down;
        }
        return result;
    }


    /**
     * Any exception from formatting or parsing leaves the result at 0.0. For example, "-.."
     * formats to "-.", which fails to parse.
     */
    public Double getDoubleFromString(String string){
        Double result = 0.0;

        try{
            if (string != null && !"".equals(string) && !string.isEmpty()){
                String res = nsStringFormatter(string);
                result = Double.parseDouble(res);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Static twin of getDoubleFromString, built on staticStringFormatter, with the same 0.0
     * fallback.
     */
    public static Double getStaticDoubleFromString(String string){
        Double result = 0.0;

        try{
            if (string != null && !"".equals(string) && !string.isEmpty()){
                String res = staticStringFormatter(string);
                result = Double.parseDouble(res);
            }
        } catch (Exception e) {
        }

        return result;
    }
}
