/*
 * Holds app-wide state in static fields shared by every screen: session and login details, the
 * product, region, venue and seating lists, and the current event and booking.
 * APIHelperV2.generateXml reads sessionId into every request, and SearchProductFilter reads
 * products through getProductsOnly. The helper methods filter the product list by name, copy the
 * current event's performances and fill accountUserInfo from a login response.
 */
package com.velnelor.android.util;

import android.util.Log;

import com.velnelor.android.model.AccountUserInfo;
import com.velnelor.android.model.BookingDetails;
import com.velnelor.android.model.EventDetails;
import com.velnelor.android.model.Performance;
import com.velnelor.android.model.Product;
import com.velnelor.android.model.Region;
import com.velnelor.android.model.Seat;
import com.velnelor.android.model.Venue;
import com.velnelor.android.pojo.FeaturedEventsPOJO;
import com.velnelor.android.pojo.LoginPOJO;

import java.util.ArrayList;

public class DataHolderV2 {
	
	public static FeaturedEventsPOJO featuredEvents;
	public static String sessionId = "";
	public static String password = "";
	public static String username = "";
	public static boolean isLoggedIn = false;
	public static ArrayList<Region> regions = new ArrayList<Region>();
	public static ArrayList<Product> products = new ArrayList<Product>();
	public static EventDetails eventDetails = new EventDetails();
	public static AccountUserInfo accountUserInfo = new AccountUserInfo();
	public static BookingDetails bookingDetails = new BookingDetails();
	public static ArrayList<Seat> seating = new ArrayList<Seat>();
	public static ArrayList<Venue> venues = new ArrayList<Venue>();

  /**
   * Keeps products whose trimmed name matches no exclusion, ignoring case, so exclusion "music"
   * drops a product named " Music ". A null or empty array returns every product.
   */
  public static ArrayList<Product> getProductsExcept(String[] categoryExclusions) {
    ArrayList<Product> arrProducts = new ArrayList<Product>();

    // For each product
    for (Product product: products) {
      boolean addCategory = true;

      if (categoryExclusions != null && categoryExclusions.length > 0) {
        for (String exclusion: categoryExclusions) {
          String category = product.getName();
          if (exclusion.equalsIgnoreCase(category.trim())) {
            addCategory = false;
            break;
          }
        }
      }
        
      if(addCategory)
      	arrProducts.add(product);
    }
    
    return arrProducts;
  }

  /**
   * The inverse filter keeps only products whose trimmed name equals an inclusion, ignoring case.
   * A null or empty array returns an empty list, not every product.
   */
  public static ArrayList<Product> getProductsOnly(String[] categoryInclusions) {
    ArrayList<Product> arrProducts = new ArrayList<Product>();

    // For each product
    for (Product product: products) {
      
      // When there are categories to include
      if (categoryInclusions != null && categoryInclusions.length > 0) {
        boolean addCategory = false;

        // For each category to include
        for (String inclusion: categoryInclusions) {
          String category = product.getName();
          if (inclusion.equalsIgnoreCase(category.trim())) {
            addCategory = true;
            break;
          }
        }
        
        if(addCategory)
        	arrProducts.add(product);
      }
    }
    
    return arrProducts;
  }

	/**
	 * Copies the title, id and open flag of each performance into new objects. It stops at the
	 * first id that lacks EVENT_TYPE, so entries after that one are never copied even if they
	 * match.
	 */
	public static ArrayList<Performance> getPerformances() {
		
		ArrayList<Performance> retVal = new ArrayList<Performance>();
		
		ArrayList<Performance> performances = eventDetails.getPerformances();
		
		for(Performance p: performances){
			Performance performance = new Performance();
	      
	      String id = p.getId();
	      if(!id.contains("EVENT_TYPE")){
	        break;
	      }
	      
			performance.setTitle(p.getTitle());
			performance.setId(id);
			performance.setOpen(p.getOpen());
			
			Log.i("performance", "id: "+id);
			
			retVal.add(performance);
		}
		
		return retVal;
	}
	
	/**
	 * Each field is set in its own try block, so a missing user or null value skips only that
	 * field and leaves its earlier value in place. Customer id, session id, telephone, id number,
	 * passport and password are cleared to empty strings.
	 */
	public static void loadAccountInfo(LoginPOJO loginPOJO){
		try{
			accountUserInfo.setCustomerId("");
		}catch(Exception e){}
		
		try{
			accountUserInfo.setSessionId("");
		}catch(Exception e){}
		
		try{
			accountUserInfo.setEmail(loginPOJO.getUser().getEmail());
		}catch(Exception e){}
		
		try{
			accountUserInfo.setTitle(loginPOJO.getUser().getTitle());
		}catch(Exception e){}
		
		try{
			accountUserInfo.setSurname(loginPOJO.getUser().getSurname());
		}catch(Exception e){}
		
		try{
			String name = loginPOJO.getUser().getName();
			String surname = loginPOJO.getUser().getSurname();
			
			// Initials are the first letters of name and surname, so Ann and Lee give AL. An empty
			// name or surname throws and leaves the initials unchanged.
			accountUserInfo.setInitials(name.substring(0, 1)+surname.substring(0, 1));
		}catch(Exception e){}
		
		try{
			accountUserInfo.setName(loginPOJO.getUser().getName());
		}catch(Exception e){}
		
		try{
			accountUserInfo.setTelephone("");
		}catch(Exception e){}
		
		try{
			accountUserInfo.setCellphone(loginPOJO.getUser().getCellphone());
		}catch(Exception e){}
		
		try{
			accountUserInfo.setBirthday(loginPOJO.getUser().getBirth_date());
		}catch(Exception e){}
		
		try{
			accountUserInfo.setCountry(loginPOJO.getUser().getCountry());
		}catch(Exception e){}
		
		try{
			accountUserInfo.setRegion(loginPOJO.getUser().getRegion());
		}catch(Exception e){}
		
		try{
			accountUserInfo.setIdNumber("");
		}catch(Exception e){}
		
		try{
			accountUserInfo.setPassport("");
		}catch(Exception e){}
		
		try{
			accountUserInfo.setPassword("");
		}catch(Exception e){}
	}
	
}
