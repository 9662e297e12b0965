/*
 * Holds a name, a song and a reference as three string fields, each read and written through its
 * own getter and setter, with no checks.
 */
package com.almebex;

public class Order 
{
	  private String Name; 
	  private String Song;
	  private String ref;
	  
	  //#начало#		  
	  public String getName()
	  {
	    return Name;
	  }
	  public void setName(String orderName)
	  {
	    Name = orderName;
	  }
	  public String getSong()
	  {
		return Song;
	  }
	  public void setSong(String orderSong)
	  {
	    Song = orderSong;
	  }
	  public String getRef()
	  {
		return ref;
	  }
	  public void setRef(String Reference)
	  {
	    ref = Reference;
	  }
	 //#конец#
}
