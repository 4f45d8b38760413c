/*
 * Turns an XML account document into an AccountData by registering android.sax listeners on an
 * element tree rooted at "accountdata" and then running one SAX pass over the source stream. Every
 * listener writes into objects captured from the enclosing method: simple tags set AccountData
 * fields directly, while month entries and bookings fill reusable scratch objects that are copied
 * or handed to AccountData when their item element closes. All listeners must be registered before
 * Xml.parse runs, since they fire only during that call. A second method reads a transfer status
 * document the same way, and failures during a parse are rethrown unchecked.
 */
package com.Renrivo.android.SAXParser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.text.TextUtils;
import android.util.Xml;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.MonthlistItem;
import com.Renrivo.android.slitte.data.model.OrderItem;
import com.Renrivo.android.slitte.data.model.TransferMoneyStatus;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AndroidSaxFeedParser extends BaseFeedParser
{

    /**
     * Constructor
     * @param _source XML input
     */
    public AndroidSaxFeedParser(InputStream _source)
    {
        super(_source);
    }

    /**
     * Parse the AccountData & associated Monthlist and Bookings
     */
    public AccountData parseAccountData() 
    {
        Logger.enter();
        // Result object that every listener below writes into; it is returned only after the whole
        // document has been parsed.
        final AccountData accountData = new AccountData();
        // Scratch holder reused for every monthlist item: the month and year listeners overwrite
        // it, and the item end listener copies its values into a new MonthlistItem.
        final MonthlistItem monthlistItem = new MonthlistItem();
        // Scratch booking for monthbookings entries, marked as non-stack once here; this single
        // instance is refilled and handed to AccountData at each closing booking element.
        final OrderItem orderItemNoStackBooking = new OrderItem();
        orderItemNoStackBooking.setIsStackBooking(false);
        // Scratch booking for stackbookings entries, marked as a stack booking once and reused for
        // each booking element in the same way.
        final OrderItem orderItemStackBooking = new OrderItem();
        orderItemStackBooking.setIsStackBooking(true);
    	final RootElement root = new RootElement("accountdata");
    	// Collects the copied month items; it is attached to AccountData only when the monthlist
    	// element closes, so without that element the month list is never set.
    	final ArrayList<MonthlistItem> alMonthlistItems = new ArrayList<MonthlistItem>();
    	
    	// REMARK: Wird irgendwie benoetigt um einen Child Knoten zu nehmen. Es kommt sonst zu appended nodes
    	final Element eMonthList = root.getChild("monthlist");
    	final Element eMonthListItem = eMonthList.getChild("item");
    	final Element eMonthBookingOrderList = root.getChild("monthbookings");
    	// Booking elements under monthbookings and under stackbookings are separate paths, so the
    	// same tag name feeds two different scratch objects.
    	final Element eMonthBookingOrderListNoStackBookingItem = eMonthBookingOrderList.getChild("booking");
    	final Element eStackBookingList = root.getChild("stackbookings");
    	final Element eStackBookingListItem = eStackBookingList.getChild("booking");
    	
        //is payment already activated
    	try {
            // Registration is wrapped so that an exception while attaching this listener is only
            // printed and the remaining tags are still set up.
            final Element ehasRFID = root.getChild("hasRFID");
            ehasRFID.setEndTextElementListener(new EndTextElementListener() {
                
                @Override
                public void end(String body) 
                {
                	boolean bTemp = false;
                	int nVal = 0;
                	try {
                		// Only a body that parses to exactly 1 yields true; "0", "2", empty or
                		// non-numeric text all yield false, because the swallowed parse error
                		// leaves nVal at 0.
                		nVal = Integer.valueOf(body);
                	} catch (Exception e) {};
                	bTemp = nVal == 1 ? true : false;
                    accountData.setHasRFID(bTemp);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    	
    	// disablebanktransfer
    	try {
            final Element disableDebit = root.getChild("disablebanktransfer");
            disableDebit.setEndTextElementListener(new EndTextElementListener() {
                
                @Override
                public void end(String body) 
                {
                    boolean bTemp = false;
                    int nVal = 0;
                    try {
                        nVal = Integer.valueOf(body);
                    } catch (Exception e) {};
                    bTemp = nVal == 1 ? true : false;
                    // Same exactly-1 rule as hasRFID; any other or unparsable text gives false.
                    accountData.setDisableDebit(bTemp);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    	
    	// hasbankaccount
    	try {
            final Element hasbankaccount = root.getChild("hasbankaccount");
            hasbankaccount.setEndTextElementListener(new EndTextElementListener() {
                
                @Override
                public void end(String body) 
                {
                    boolean bTemp = false;
                    int nVal = 0;
                    try {
                        nVal = Integer.valueOf(body);
                    } catch (Exception e) {};
                    bTemp = nVal == 1 ? true : false;
                    // The hasbankaccount tag is stored through setHasSetupDebit with the same
                    // exactly-1 rule.
                    accountData.setHasSetupDebit(bTemp);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    	
    	// Defaults the bank to null before parsing, so it stays null when no bankname tag occurs.
    	accountData.setDebitBank(null);
    	
    	// bankname
    	try {
            final Element eBankName = root.getChild("bankname");
            eBankName.setEndTextElementListener(new EndTextElementListener() {
                
                @Override
                public void end(String body) 
                {
                    // Stores the raw text with no conversion.
                    accountData.setDebitBank(body);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    	// PayByAppUsed
    	// <paybyappused>: 0 = PAYBYAPP wird nicht verwendet, 1 = PAYBYAPP wird verwendet
        try {
            final Element paybyappused = root.getChild("paybyappused");
            paybyappused.setEndTextElementListener(new EndTextElementListener() {
                
                @Override
                public void end(String body) 
                {
                    boolean bTemp = false;
                    int nVal = 0;
                    try {
                        nVal = Integer.valueOf(body);
                    } catch (Exception e) {};
                    bTemp = nVal == 1 ? true : false;
                    // Only a body of 1 marks the feature as used; anything else, including
                    // unparsable text, gives false.
                    accountData.setPayByAppUsed(bTemp);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }


    	// Baue die Monatsliste auf
    	// Vorher pruefen ob diese Eintraege vorhanden sind
    	if(eMonthListItem != null) {
	    	// Fires once the whole monthlist closes, after every item listener below has appended
	    	// its copy.
	    	eMonthList.setEndElementListener(new EndElementListener(){
				@Override
				public void end() {
					accountData.setMonthlistItems(alMonthlistItems);
				}
			});
	    	
	    	eMonthListItem.setEndElementListener(new EndElementListener(){
                
	    		@Override
                public void end() 
                {
	        		// A fresh object is needed because monthlistItem is overwritten by the next
	        		// item; e.g. items with months 3 and 4 give two entries rather than two
	        		// references to 4. A tag missing from an item keeps the previous item's value,
	        		// since the scratch object is never reset.
	        		MonthlistItem temp = new MonthlistItem(monthlistItem.getMonth(), monthlistItem.getYear());
	        		alMonthlistItems.add(temp);
				}
	    		});
	    	
	        eMonthListItem.getChild("month").setEndTextElementListener(
	        		new EndTextElementListener(){
	        			@Override
	        			public void end(String body) {
	        				// Integer.parseInt throws on non-numeric text; the exception escapes
	        				// Xml.parse and ends up as the RuntimeException thrown at the end of
	        				// this method.
	        				monthlistItem.setMonth(Integer.parseInt(body));
	        			}
	        		});
	        
	        eMonthListItem.getChild("year").setEndTextElementListener(
	        		new EndTextElementListener(){
	        			@Override
	        			public void end(String body) {
	        				monthlistItem.setYear(Integer.parseInt(body));
	        			}
	        		});
    	}
    	// Unlike the flags above, the numeric account fields are parsed without a guard, so
    	// malformed text aborts the whole parse.
    	Element eAvailable = root.getChild("verfuegbar");
        eAvailable.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                accountData.setVerfuegbar(Float.parseFloat(body));
            }
        });  
        Element eKontostand = root.getChild("kontostand");
        eKontostand.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                accountData.setKontostand(Float.parseFloat(body));
            }
        });
        Element eDispo = root.getChild("dispo");
        eDispo.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                accountData.setDispo(Float.parseFloat(body));
            }
        });
        Element eETickets = root.getChild("eTickets");
        eETickets.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // eTickets must be a whole number; a body such as "1.5" throws
                // NumberFormatException.
                accountData.setETickets(Integer.parseInt(body));
            }
        });
        Element eStacksum = root.getChild("stacksum");
        eStacksum.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                accountData.setStackSum(Float.parseFloat(body));
            }
        });
        Element eStackrabatt = root.getChild("stackrabatt");
        eStackrabatt.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                accountData.setStackRabatt(Float.parseFloat(body));
            }
        });
        Element eCardType = root.getChild("cardtype");
        eCardType.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                accountData.setCardType(body);
            }
        });
        Element eRabattPercent = root.getChild("rabattpercent");
        eRabattPercent.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                accountData.setRabattPercent(Integer.parseInt(body));
            }
        });
        Element eShowMonth = root.getChild("showmonth");
        eShowMonth.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // showmonth and showyear are stored as plain integers with no range check.
                accountData.setShowMonth(Integer.parseInt(body));
            }
        });
        Element eShowYear = root.getChild("showyear");
        eShowYear.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                accountData.setShowYear(Integer.parseInt(body));
            }
        });
        Element ePersonId = root.getChild("personid");
        ePersonId.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Kept as text, so the person id is not interpreted as a number.
                accountData.setPersonId(body);
            }
        });
        
        // These three flags use getBoolValue, which is false only for "0", so unlike hasRFID an
        // empty or other text reads as true.
        Element eDisableTransfer = root.getChild("DisableTransfer");
        eDisableTransfer.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String _body) {
				accountData.setDisableTransfer(getBoolValue(_body));
			}
		}) ;
        
        Element eDisableCouponCode = root.getChild("DisableCouponCode");
        eDisableCouponCode.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String _body) {
				accountData.setDisableCouponCode(getBoolValue(_body));
			}
		});
        
        Element eDisableBankData = root.getChild("DisableBankData");
        eDisableBankData.setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String _body) {
				accountData.setDisableBankData(getBoolValue(_body));
			}
        });

        
    	Element eEnableCollectFromOtherCards = root.getChild("EnableCollectFromOtherCards");
    	eEnableCollectFromOtherCards.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String _body) {
				// Checked each time the tag closes: on a device that StaticMethods reports as not
				// NFC compatible, the flag is forced to false whatever the XML says.
				if(StaticMethods.isNFCCompatible(SlitteApp.getAppContext()) == true){
					accountData.setEnableCollectFromOtherCards(getBoolValue(_body));
				}else{
					accountData.setEnableCollectFromOtherCards(false);
				}
			}
		});

    	Element eBlackCardAllowed = root.getChild("blackcardAllowed");
    	eBlackCardAllowed.setEndTextElementListener(new EndTextElementListener() {
			public void end(String _body) {
				// Any nonzero integer means allowed, e.g. "2" gives true; non-numeric text throws
				// and aborts the parse.
				accountData.setBlackCardAllowed(Integer.parseInt(_body) != 0 ? true : false);
			}
		});

    	Element eBlackCardOrderText = root.getChild("txtorderblackcard");
    	eBlackCardOrderText.setEndTextElementListener(new EndTextElementListener() {
			public void end(String _body) {
				accountData.setTextOrderBlackCard(_body);
			}
		});
    	
        // Each field listener in this block overwrites orderItemStackBooking, and the end listener
        // further down files the filled item into a booking group.
        if(eStackBookingListItem != null){
			Element eSDate = eStackBookingListItem.getChild("date");
			eSDate.setEndTextElementListener(new EndTextElementListener(){
			    @Override
				public void end(String body) {
			        Date date = null;
			        // A new SimpleDateFormat is built for each date tag; text that does not match
			        // the pattern is only logged, and a null date is stored instead of aborting.
			        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			        try {
                        date = sdf.parse(body);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
					orderItemStackBooking.setOrderDate(date);
				}		
			});
			
			Element eSText = eStackBookingListItem.getChild("text");
			eSText.setEndTextElementListener(new EndTextElementListener(){
			    @Override
				public void end(String body) {
					orderItemStackBooking.setOrderText(body);
				}
			});
			
			Element eSZusatzText = eStackBookingListItem.getChild("zusatztext");
			eSZusatzText.setEndTextElementListener(new EndTextElementListener(){
			    @Override
				public void end(String body) {
					orderItemStackBooking.setExtraText(body);
				}
			});
			
			Element eSPrice = eStackBookingListItem.getChild("price");
			eSPrice.setEndTextElementListener(new EndTextElementListener(){
			    @Override
				public void end(String body) {
					orderItemStackBooking.setArticlePrice(Float.parseFloat(body));
				}
			});
			
			Element eSArticleCount = eStackBookingListItem.getChild("articlecount");
			eSArticleCount.setEndTextElementListener(new EndTextElementListener(){
			    @Override
				public void end(String body) {
					orderItemStackBooking.setArticleCount(Integer.parseInt(body));
				}
			});
			
			// Produktgruppe kann leer sein. Muss deshalb vorher auf NULL pruefen.
			Element eGroupID = eStackBookingListItem.getChild("groupid");
			// Pruefe ob Tag vorhanden ist
            if(eGroupID != null)
            {
            	// An empty groupid maps to -1; any other text must be an integer, or the parse
            	// aborts.
            	eGroupID.setEndTextElementListener(new EndTextElementListener(){
                    @Override
    				public void end(String body) {
                        if(body.length() > 0)
                            orderItemStackBooking.setOrderGroupID(Integer.parseInt(body));
                        else
                            orderItemStackBooking.setOrderGroupID(-1);
    				}
    			});                	
            }
            else
            {
            	// Default applied once, before parsing starts.
            	orderItemStackBooking.setOrderGroupID(-1);
            }
			
            Element eGroupName = eStackBookingListItem.getChild("groupname");
            if(eGroupName != null)
            {
                eGroupName.setEndTextElementListener(new EndTextElementListener() {
                
                    @Override
                    public void end(String body) 
                    {
                        orderItemStackBooking.setOrderGroupName(body);
                    }
                });
            }
            else
            {
                orderItemNoStackBooking.setOrderGroupName("");
            }
            
            // Rabatt, alte xml versionen muessten erkannt werden
            Element eRabatt = eStackBookingListItem.getChild("discount");
            // Empty text gives a discount of 0.0; otherwise the body must parse as a float.
            if(eRabatt != null)
            {
            	eRabatt.setEndTextElementListener(new EndTextElementListener(){
                    
            		@Override
                    public void end(String body) 
                    {
            			if(body.length() > 0) {
            				orderItemStackBooking.setRabatt(Float.parseFloat(body));
            			} else {
            				orderItemStackBooking.setRabatt(0.0f);
            			}
    				}
    			});            	
            }
            else
            {
            	// Without a discount listener every stack booking keeps this 0.0 set before
            	// parsing.
            	orderItemStackBooking.setRabatt(0.0f);
            }

            
            // Beim schliessen der StackBooking XML Knote ausfuehren
			eStackBookingListItem.setEndElementListener(new EndElementListener(){
			    // Runs at each closing booking tag, after its child listeners. A group ID still at
			    // 0 means this item had no groupid tag or had "0", because the previous item was
			    // reset to 0 below; e.g. item A with groupid 5 is filed under 5, then item B
			    // without groupid stays 0 and is filed under -1.
			    @Override
				public void end() {
			    	// Bevor das Item hinzugefuegt wird, fehlende Gruppenwerte mit Standardwerten belegen.
			    	if(orderItemStackBooking.getOrderGroupID() == 0)
			    		orderItemStackBooking.setOrderGroupID(-1);
			    	// A null name becomes empty; the name is not reset between items, so an item
			    	// without a groupname tag keeps the previous item's name.
			    	if(orderItemStackBooking.getOrderGroupName() == null)
			    		orderItemStackBooking.setOrderGroupName("");
			    	
			    	// Fuege Item der Datenstruktur hinzu
			    	accountData.addStackBookingItemToBookingGroupByGroupID(orderItemStackBooking.getOrderGroupID(), orderItemStackBooking);
					// Starte neues Produkt
					orderItemStackBooking.setOrderGroupID(0);
				}		
			});
        }
    	
        // Same listener layout as the stack bookings, but it writes into orderItemNoStackBooking
        // and files items with addBookingItemToBookingGroupByGroupID.
        if(eMonthBookingOrderListNoStackBookingItem != null){
			Element eSDate = eMonthBookingOrderListNoStackBookingItem.getChild("date");
			eSDate.setEndTextElementListener(new EndTextElementListener(){
			    @Override
				public void end(String body) {
			        Date date = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    try {
                        date = sdf.parse(body);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
					// A date that does not match the pattern was only logged above, so null is
					// stored here.
					orderItemNoStackBooking.setOrderDate(date);
				}		
			});
			
			Element eSText = eMonthBookingOrderListNoStackBookingItem.getChild("text");
			eSText.setEndTextElementListener(new EndTextElementListener(){
			    @Override
				public void end(String body) {
					orderItemNoStackBooking.setOrderText(body);
				}
			});
			
			Element eSZusatzText = eMonthBookingOrderListNoStackBookingItem.getChild("zusatztext");
			eSZusatzText.setEndTextElementListener(new EndTextElementListener(){
			    @Override
				public void end(String body) {
					orderItemNoStackBooking.setExtraText(body);
				}
			});
			
			Element eSPrice = eMonthBookingOrderListNoStackBookingItem.getChild("price");
			eSPrice.setEndTextElementListener(new EndTextElementListener(){
			    @Override
				public void end(String body) {
					orderItemNoStackBooking.setArticlePrice(Float.parseFloat(body));
				}
			});
			
			Element eSArticleCount = eMonthBookingOrderListNoStackBookingItem.getChild("articlecount");
			eSArticleCount.setEndTextElementListener(new EndTextElementListener(){
			    @Override
				public void end(String body) {
					orderItemNoStackBooking.setArticleCount(Integer.parseInt(body));
				}
			});
			
			// Produktgruppe kann leer sein. Muss deshalb vorher auf NULL pruefen.
			Element eGroupID = eMonthBookingOrderListNoStackBookingItem.getChild("groupid");
			// Pruefe ob Tag vorhanden ist
            if(eGroupID != null)
            {
            	eGroupID.setEndTextElementListener(new EndTextElementListener(){
                    
            		@Override
                    public void end(String body) 
                    {
            			// Empty text maps to -1, the same value used when the tag is absent.
            			if(body.length() > 0)
                            orderItemNoStackBooking.setOrderGroupID(Integer.parseInt(body));
            			else
            				orderItemNoStackBooking.setOrderGroupID(-1);
    				}
    			});            	
            }
            else
            {
            	orderItemNoStackBooking.setOrderGroupID(-1);
            }

            // Hole Produktgruppenname
            Element eGroupName = eMonthBookingOrderListNoStackBookingItem.getChild("groupname");
            // Pruefe ob Tag vorhanden ist
            if(eGroupName != null)
            {
            	eGroupName.setEndTextElementListener(new EndTextElementListener(){
                    
            		@Override
                    public void end(String body) 
                    {
                        // Empty text is stored explicitly as an empty string, matching the default
                        // used when the tag is absent.
                        if(body.length() > 0)
                            orderItemNoStackBooking.setOrderGroupName(body);
                        else
                            orderItemNoStackBooking.setOrderGroupName("");
                    }
                });
            }
            else
            {
            	orderItemNoStackBooking.setOrderGroupName("");
            }

            // Rabatt, alte xml versionen muessten erkannt werden
            Element eRabatt = eMonthBookingOrderListNoStackBookingItem.getChild("discount");
            if(eRabatt != null)
            {
            	eRabatt.setEndTextElementListener(new EndTextElementListener(){
                    
            		@Override
                    public void end(String body) 
                    {
            			if(body.length() > 0) {
                            orderItemNoStackBooking.setRabatt(Float.parseFloat(body));
            			} else {
            				orderItemNoStackBooking.setRabatt(0.0f);
            			}
    				}
    			});            	
            } else {
            	// Default applied once, before parsing, so each booking keeps 0.0 when no discount
            	// listener exists.
            	orderItemNoStackBooking.setRabatt(0.0f);
            }

            
            
            
            // Beim schliessen der NoStackBooking XML Knote ausfuehren
			eMonthBookingOrderListNoStackBookingItem.setEndElementListener(new EndElementListener(){
			    // Same defaulting and reset as the stack booking end listener: a group ID of 0
			    // becomes -1, and the ID is set back to 0 after the item is added.
			    @Override
				public void end() {
			    	// Bevor das Item hinzugefuegt wird, fehlende Gruppenwerte mit Standardwerten belegen.
			    	if(orderItemNoStackBooking.getOrderGroupID() == 0)
			    		orderItemNoStackBooking.setOrderGroupID(-1);
			    	if(orderItemNoStackBooking.getOrderGroupName() == null)
			    		orderItemNoStackBooking.setOrderGroupName("");
			    	
			    	// Fuege Item der Datenstruktur hinzu
			    	accountData.addBookingItemToBookingGroupByGroupID(orderItemNoStackBooking.getOrderGroupID(), orderItemNoStackBooking);
					// Starte neues Produkt
					orderItemNoStackBooking.setOrderGroupID(0);
				}		
			});
        }
    	
    	try {
    		// The listeners fire synchronously inside this call, so accountData is complete by the
    		// time it returns.
    		Xml.parse(this.source, Xml.Encoding.UTF_8, root.getContentHandler());
    		return accountData;
    	} catch (Exception e) {
    		// Any exception from the SAX pass, including a NumberFormatException thrown by a
    		// listener, is logged and rethrown unchecked, so callers never receive a partly filled
    		// AccountData.
    		Logger.e(e.getMessage());
        	throw new RuntimeException(e);
        }                      
    }
    
    /**
     * Parsed den String und liefert den entsprechenden Wert (Boolean) zurueck
     * @param _body {0, 1}; 0 = false; 1 = true 
     * @return false nur bei "0", sonst true
     */
    private boolean getBoolValue(String _body) {
		// TextUtils.equals accepts null, so a null body also counts as true; e.g. "0" gives false,
		// while "1", "" or "no" give true.
		return TextUtils.equals(_body, "0") ? false : true;
	}
    
    /**
     * Parse the transfer money status
     */
    public TransferMoneyStatus parseTransferMoneyStatus() 
    {
        final TransferMoneyStatus ueberweisungStatus = new TransferMoneyStatus();
        // Listeners fire only for the Status and ErrorInfo elements directly under an Ueberweisung
        // root.
        final RootElement root = new RootElement("Ueberweisung");
        
        Element eStatus = root.getChild("Status");
        eStatus.setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                // The status is stored as raw text without interpretation.
                ueberweisungStatus.setStatus(body);
            }
        });
        
        Element eErrorInfo = root.getChild("ErrorInfo");
        eErrorInfo.setEndTextElementListener(new EndTextElementListener() {
        	
        	public void end(String body) {
        		ueberweisungStatus.setErrorInfo(body);
        	}        	
        });
        
        try {
    		// Returns the status once parsing finishes; a missing tag leaves that field however
    		// TransferMoneyStatus initialized it.
    		Xml.parse(this.source, Xml.Encoding.UTF_8, root.getContentHandler());
    		return ueberweisungStatus;
    	} catch (Exception e) {
    		Logger.e(e.getMessage());
        	// Wraps the failure as parseAccountData does, so callers only see an unchecked
        	// exception.
        	throw new RuntimeException(e);
        }
        
    }
}
