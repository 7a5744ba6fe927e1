/*
 * Spells each decimal digit of the input as an English word and joins the words with no separator,
 * so "105" becomes "onezerofive".
 */
package com.renrorex.christianSongs.util;

public class ConvertHymns {

	public String convertHymn(String hymn) {
		
		String hymn_converted = "";
		String[] values = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
		
		for (int c = 0; c < hymn.length(); c++) {
			char xChar = hymn.charAt(c);
			// A character that is not a digit matches no case and is dropped, so "-3" gives
			// "three" and "" gives "".
			switch (xChar) {
			 case '0':  
				 hymn_converted += values[0];
				 break;
			 case '1':  
				 hymn_converted += values[1];
				 break;
			 case '2': 
				 hymn_converted += values[2];
				 break;
			 case '3':  
				 hymn_converted += values[3];
				 break;
			 case '4':  
				 hymn_converted += values[4];
				 break;
			 case '5':  
				 hymn_converted += values[5];
				 break;
			 case '6':  
				 hymn_converted += values[6];
				 break;
			 case '7':  
				 hymn_converted += values[7];
				 break;
			 case '8':  
				 hymn_converted += values[8];
				 break;
			 case '9':  
				 hymn_converted += values[9];
				 break;
			}
		}
		
		return hymn_converted;
	}
}
