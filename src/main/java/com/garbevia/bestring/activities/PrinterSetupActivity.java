/*
 * Builds the printer setup screen from saved preferences and lets the user search for, pick, add
 * and remove receipt, kitchen and bar printers. buildScreen turns the stored receipt, kitchen and
 * bar settings into Printer entries in setupPrinters, which the adapter shows. A search click
 * starts a Star search and a Seiko search side by side. Each search sets its own ready and error
 * flags, and whichever finishes second calls onSearchPrintersComplete, which offers the found
 * printers for selection. Choices from the selection, setup and remove dialogs are saved to the
 * shared preference file and mirrored in setupPrinters, and then the adapter is refreshed.
 */
package com.garbevia.bestring.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.SetupPrintersAdapter;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.dialogs.PrinterSelectionDialog;
import com.garbevia.bestring.dialogs.SetupCUPSPrinterDialog;
import com.garbevia.bestring.enums.PrinterBrand;
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.Printer;
import com.garbevia.bestring.printutils.PrinterModel;
import com.garbevia.bestring.printutils.ReceiptPrinter;
import com.garbevia.bestring.printutils.seiko.SeikoPrinterUtils;
import com.garbevia.bestring.printutils.seiko.SeikoReceiptPrinter;
import com.garbevia.bestring.printutils.star.StarPrinterUtils;
import com.garbevia.bestring.printutils.star.StarReceiptPrinter;
import com.garbevia.bestring.utils.DialogHelper;
import com.seikoinstruments.sdk.thermalprinter.PrinterEvent;
import com.seikoinstruments.sdk.thermalprinter.PrinterException;
import com.seikoinstruments.sdk.thermalprinter.PrinterInfo;
import com.seikoinstruments.sdk.thermalprinter.PrinterListener;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PrinterSetupActivity extends BaseActivity 
							   implements PrinterSelectionDialog.PrinterSelectionDialogListener, 
							   			  PrinterListener,
							   			  SetupCUPSPrinterDialog.SetupCUPSPrinterDialogListener,
							              SetupPrintersAdapter.RemovePrinterListener {

	private static final String TAG = PrinterSetupActivity.class.getName();

	@BindView(R.id.printers_list)
	ListView printersListView;

	/**
	 * Rows listed by the adapter; the list is handed to it in buildScreen, and each later change
	 * here is followed by notifyDataSetChanged.
	 */
	private ArrayList<Printer> setupPrinters;
	private SetupPrintersAdapter adapter;
	
	private ProgressDialog progressDialog;
	/**
	 * Results of the current search, recreated on each search click and filled by both the Star
	 * callback and finishEvent.
	 */
	private ArrayList<ReceiptPrinter> availablePrinters;
	
	/**
	 * Reset on each search click. A ready flag is set when its search ends, whether it succeeded
	 * or failed, and the matching error flag records a failure so onSearchPrintersComplete can
	 * pick the message.
	 */
	private boolean starError;
	private boolean seikoError;	
	private boolean starSearchReady;
	private boolean seikoSearchReady;
	
	/**
	 * A new manager is made for each Seiko search, and finishEvent reads the found printers from
	 * it.
	 */
	private PrinterManager printerManager;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_printer_setup;
	}

	@Override
	protected int getActionBarMenuId() {
		return R.menu.app_bar_back_only;
	}

	@Override
	protected void buildScreen() {
		ButterKnife.bind(this);
		
		setupPrinters = new ArrayList<>();
		
		// The same preference file and keys are written by onPrinterSelectionClick, onNewPrinter
		// and removeSetupPrinter, so key names must match across these methods.
		SharedPreferences pref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);		
		int index = pref.getInt("com.garbevia.bestring.pref.PRINTER_MODEL", 0);
		// The stored value is an enum ordinal saved elsewhere in this class. With nothing saved,
		// the default 0 selects the first PrinterModel constant, and an index past the enum's size
		// throws ArrayIndexOutOfBoundsException.
		PrinterModel printerModel = PrinterModel.values()[index];
		
		if (printerModel == PrinterModel.STAR) {
			Printer receiptPrinter = new Printer();
			receiptPrinter.setType(PrinterType.RECEIPT_LOCAL_SETUP);
			receiptPrinter.setBrand(PrinterBrand.STAR);
			receiptPrinter.setModel(printerModel);
			
			// For Star, the address field holds the port name saved under PRINTER_PORT_MODEL,
			// which matches what onPrinterSelectionClick stores.
			String ipAddress = pref.getString("com.garbevia.bestring.pref.PRINTER_PORT_MODEL", "");
			receiptPrinter.setIpAddress(ipAddress);
			
			String macAddress = pref.getString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", "");
			receiptPrinter.setMacAddress(macAddress);
			
			setupPrinters.add(receiptPrinter);
			
		} else {
			// A receipt model other than STAR, SIIE or SIID adds no receipt entry.
			if (printerModel == PrinterModel.SIIE || printerModel == PrinterModel.SIID) {
				Printer receiptPrinter = new Printer();
				receiptPrinter.setType(PrinterType.RECEIPT_LOCAL_SETUP);
				receiptPrinter.setBrand(PrinterBrand.SEIKO);
				receiptPrinter.setModel(printerModel);
				
				String ipAddress = pref.getString("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS", "");
				receiptPrinter.setIpAddress(ipAddress);
				
				String macAddress = pref.getString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", "");
				receiptPrinter.setMacAddress(macAddress);
				
				setupPrinters.add(receiptPrinter);
			}
		}
		
		index = pref.getInt("com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL", 0);
		PrinterModel kitchenModel = PrinterModel.values()[index];
		
		// Any model but NO_PRINTER adds an entry, and only STAR maps to the Star brand. Example:
		// with a saved receipt model STAR and a kitchen model that is not NO_PRINTER, the list
		// starts with two rows, receipt then kitchen.
		if (kitchenModel != PrinterModel.NO_PRINTER) {
			Printer kitchenPrinter = new Printer();
			kitchenPrinter.setType(PrinterType.KITCHEN);			
			if (kitchenModel == PrinterModel.STAR) {
				kitchenPrinter.setBrand(PrinterBrand.STAR);
				
			} else {
				kitchenPrinter.setBrand(PrinterBrand.SEIKO);				
			}
			kitchenPrinter.setModel(kitchenModel);

			String ipAddress = pref.getString("com.garbevia.bestring.pref.KITCHEN_PRINTER_IP_ADDRESS", "");
			kitchenPrinter.setIpAddress(ipAddress);
			
			String name = pref.getString("com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME", "");
			kitchenPrinter.setName(name);
			// Kitchen and bar entries built here are always marked as using CUPS.
			kitchenPrinter.setUsingCUPS(true);
				
			setupPrinters.add(kitchenPrinter);
		}
		
		index = pref.getInt("com.garbevia.bestring.pref.BAR_PRINTER_MODEL", 0);
		PrinterModel barModel = PrinterModel.values()[index];
		
		if (barModel != PrinterModel.NO_PRINTER) {
			Printer barPrinter = new Printer();
			barPrinter.setType(PrinterType.BAR);		
			if (barModel == PrinterModel.STAR) {
				barPrinter.setBrand(PrinterBrand.STAR);
				
			} else {
				barPrinter.setBrand(PrinterBrand.SEIKO);				
			}
			barPrinter.setModel(barModel);

			String ipAddress = pref.getString("com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS", "");
			barPrinter.setIpAddress(ipAddress);
			
			String name = pref.getString("com.garbevia.bestring.pref.BAR_PRINTER_NAME", "");
			barPrinter.setName(name);
			
			barPrinter.setUsingCUPS(true);
				
			setupPrinters.add(barPrinter);
		}

		adapter = new SetupPrintersAdapter(this, R.layout.item_setup_printer, setupPrinters, this);
		printersListView.setAdapter(adapter);
		
		screenTitle.setText(R.string.title_printer_setup);
		
		String locationName;
		// Location id 0 is used when none is saved, and the subtitle is set only when the lookup
		// finds a row.
		long locationId = pref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);
		LocationDao locationDao = new LocationDao(this);
		Location location = new Location();
		location.setId(locationId);
		Location theLocation = locationDao.findOneByExample(location);

		if (null != theLocation) {
			locationName = theLocation.getName();
			screenSubtitle.setText(locationName);
		}
	}

	@OnClick(R.id.btn_search_printers)
	void onSearchPrintersClick() {
		// The dialog stays up until onSearchPrintersComplete dismisses it after both searches end.
		progressDialog = DialogHelper.showProgressDialog(this, 
				getString(R.string.dialog_searching_printers));
		
		// Flags and results are reset before either search starts, because a callback that arrives
		// early reads them.
		starError = false;
		starSearchReady = false;

		seikoError = false;
		seikoSearchReady = false;

		availablePrinters = new ArrayList<>();		

		// The start order does not decide which search ends first; the ready flags handle either
		// order.
		searchStarPrinters();
		
		searchSeikoPrinters();
	}
	
	@OnClick(R.id.btn_setup_kitchen_printer)
	void onSetupKitchenPrinterClick() {
		// kitchenPrinter stays null when none is configured, and in that case the dialog receives
		// null.
		Printer kitchenPrinter = null;
		
		for (Printer printer : setupPrinters) {
			if (printer.getType() == PrinterType.KITCHEN) {
				kitchenPrinter = printer;
				break;
			}
		}

		SetupCUPSPrinterDialog.newInstance(kitchenPrinter)
			.show(getFragmentManager(), "setup_kitchen_printer");		
	}

	@OnClick(R.id.btn_setup_bar_printer)
	void onSetupBarPrinterClick() {
		// barPrinter stays null when no bar entry exists.
		Printer barPrinter = null;
		
		for (Printer printer : setupPrinters) {
			if (printer.getType() == PrinterType.BAR) {
				barPrinter = printer;
				break;
			}
		}

		SetupCUPSPrinterDialog.newInstance(barPrinter)
			.show(getFragmentManager(), "setup_bar_printer");	
	}

	@Override
	public void finishEvent(PrinterEvent event) {
		int eventType = event.getEventType();
		// Only event types 1 and 2 collect found printers. Any other type still marks the Seiko
		// search as finished, with nothing added.
		if (eventType == 2 || 
			eventType == 1){

			ArrayList<PrinterInfo> foundPrinters = printerManager.getFoundPrinter();
			
			if (foundPrinters.size() > 0) {
				for (PrinterInfo printer : foundPrinters) {
					PrinterModel printerModel;
					
					// Model name "RP-D10" maps to SIID, and every other found Seiko printer is
					// treated as SIIE.
					if (printer.getPrinterModelName().equals("RP-D10")) {
						printerModel = PrinterModel.SIID;
					} else {
						printerModel = PrinterModel.SIIE;
					}
					
					SeikoReceiptPrinter seikoPrinter = 
							new SeikoReceiptPrinter(printerModel);
					seikoPrinter.setPrinterInfo(printer);
					availablePrinters.add(seikoPrinter);
				}
			} 
		}
		
		// Reaching this point counts as a successful Seiko end. If the Star search has already
		// ended, this call completes the search.
		seikoSearchReady = true;
		seikoError = false;
		if (starSearchReady) {
			onSearchPrintersComplete();
		}
	}

	@Override
	public void onPrinterSelectionClick(ReceiptPrinter printer) {
		Printer aPrinter = null;
		
		// The cast relies on the selection dialog passing a StarReceiptPrinter whenever the model
		// is STAR.
		if (printer.getModel() == PrinterModel.STAR) {
			StarReceiptPrinter starPrinter = (StarReceiptPrinter) printer;
			
			SharedPreferences sharedPreferences = getSharedPreferences(
					"com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
			// Port name, MAC, model ordinal and model name are saved together, and buildScreen
			// reads the port back as the printer address.
			sharedPreferences.edit()
				.putString("com.garbevia.bestring.pref.PRINTER_PORT_MODEL", 
						starPrinter.getPortInfo().getPortName())
				.putString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS",
						starPrinter.getPortInfo().getMacAddress())
				.putInt("com.garbevia.bestring.pref.PRINTER_MODEL", printer.getModel().ordinal())
				.putString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", 
						starPrinter.getPortInfo().getModelName())
				.apply();
			
			// Make sure that the printer IP address is not stored
			sharedPreferences.edit()
				.remove("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS")
				.apply();
			
			aPrinter = new Printer();
			aPrinter.setType(PrinterType.RECEIPT_LOCAL_SETUP);
			aPrinter.setBrand(PrinterBrand.STAR);
			aPrinter.setModel(starPrinter.getModel());
			aPrinter.setIpAddress(starPrinter.getPortInfo().getPortName());
			aPrinter.setMacAddress(starPrinter.getPortInfo().getMacAddress());
			
		} else {
			// Models other than STAR, SIID and SIIE leave aPrinter null, so only the sort and the
			// list refresh happen.
			if (printer.getModel() == PrinterModel.SIID ||
					printer.getModel() == PrinterModel.SIIE) {
				SeikoReceiptPrinter seikoPrinter = 
						(SeikoReceiptPrinter) printer;
				
				SharedPreferences sharedPreferences = getSharedPreferences(
						"com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
				sharedPreferences.edit()
					.putString("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS", 
							seikoPrinter.getPrinterInfo().getIpAddress())
					.putString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS",
							seikoPrinter.getPrinterInfo().getMacAddress())
					.putInt("com.garbevia.bestring.pref.PRINTER_MODEL", printer.getModel().ordinal())
					.putString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", 
							seikoPrinter.getPrinterInfo().getPrinterModelName())
					.apply();

				// Make sure that the printer port is not stored
				sharedPreferences.edit()
					.remove("com.garbevia.bestring.pref.PRINTER_PORT_MODEL")
					.apply();
				
				aPrinter = new Printer();
				aPrinter.setType(PrinterType.RECEIPT_LOCAL_SETUP);
				aPrinter.setBrand(PrinterBrand.SEIKO);
				aPrinter.setModel(seikoPrinter.getModel());
				aPrinter.setIpAddress(seikoPrinter.getPrinterInfo().getIpAddress());
				aPrinter.setMacAddress(seikoPrinter.getPrinterInfo().getMacAddress());
			}
		}
		
		// After sorting, only index 0 is checked. An existing receipt entry is replaced only if
		// Printer's ordering places it first; otherwise the new entry is inserted at the front.
		Collections.sort(setupPrinters);
		if (aPrinter != null) {

			if (setupPrinters.isEmpty()) {
				setupPrinters.add(aPrinter);
				
			} else {
				if (setupPrinters.get(0).getType() == PrinterType.RECEIPT_LOCAL_SETUP) {
					setupPrinters.remove(0);
					setupPrinters.add(0, aPrinter);
					
				} else {
					setupPrinters.add(0, aPrinter);					
				}
			}
		}
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onNewPrinter(Printer printer) {
		// Removes the first entry of the same type and breaks out at once, because continuing the
		// for-each loop after a removal would throw ConcurrentModificationException.
		for (Printer aPrinter : setupPrinters) {
			if (printer.getType() == aPrinter.getType()) {
				setupPrinters.remove(aPrinter);
				break;
			}
		}
		
		// Only kitchen and bar printers are saved here. A printer of another type is still added
		// to the list but is not persisted.
		if (printer.getType() == PrinterType.KITCHEN) {
			SharedPreferences preferences = getSharedPreferences(
					"com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
			preferences.edit()
				.putString("com.garbevia.bestring.pref.KITCHEN_PRINTER_IP_ADDRESS", printer.getIpAddress())
				.putString("com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME", printer.getName())
				.putInt("com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL", printer.getModel().ordinal())
				.apply();
			
		} else if (printer.getType() == PrinterType.BAR) {
			SharedPreferences preferences = getSharedPreferences(
					"com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
			preferences.edit()
				.putString("com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS", printer.getIpAddress())
				.putString("com.garbevia.bestring.pref.BAR_PRINTER_NAME", printer.getName())
				.putInt("com.garbevia.bestring.pref.BAR_PRINTER_MODEL", printer.getModel().ordinal())
				.apply();
			
		}
		
		setupPrinters.add(printer);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRemovePrinterClick(final int position) {
		DialogInterface.OnClickListener onDeleteClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeSetupPrinter(position);
			}
		};
		
		DialogInterface.OnClickListener onCancelClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		
		DialogHelper.showAlertDialog(this, getString(R.string.dlg_msg_delete_printer), 
				R.string.dlg_title_delete_printer, 
				onDeleteClickListener, R.string.btn_remove, 
				onCancelClickListener, R.string.btn_cancel);
	}
	
	// ================================================================
	// PRIVATE METHODS
	// ================================================================

	private void searchSeikoPrinters() {
		printerManager = new PrinterManager();
		try {
			// A PrinterException marks the Seiko search as ended with an error right away, and it
			// completes the search if the Star search is already done.
			SeikoPrinterUtils.getSeikoPrinters(this, printerManager);
			
		} catch (PrinterException e1) {
			Log.e(TAG, "Search Seiko printers failed");
			seikoSearchReady = true;
			seikoError = true;
			if (starSearchReady) {
				onSearchPrintersComplete();
			}			
		}
	}

	/**
	 * Must run only after both searches have ended, because it reads availablePrinters and both
	 * error flags.
	 */
	public void onSearchPrintersComplete() {
		progressDialog.dismiss();
		
		// Example: if no printers were found and only the Star search failed, the plain search
		// message appears instead of an error. If both failed, the combined error appears.
		if (availablePrinters.size() == 0) {
			if (seikoError && starError) {
				searchPrintersError(true, true);				
			} else {

				DialogHelper.showOKAlert(this, R.string.dialog_search_printers_message, 
						R.string.dialog_search_printers_title);
			}
			
		} else {
			// When printers were found, any partial failure message is shown before the selection
			// dialog. With no errors, searchPrintersError shows nothing.
			searchPrintersError(seikoError, starError);
			PrinterSelectionDialog.newInstance(availablePrinters)
				.show(getFragmentManager(), "PrinterSelectionDialog");
		}
	}
	
	private void searchStarPrinters() {
		// Results arrive on the main thread. Both the result and the error callback set the Star
		// ready flag and finish the search if the Seiko search is already done.
		StarPrinterUtils
			.searchPrinters()
			.observeOn(AndroidSchedulers.mainThread())
	    	.subscribe(
		        		
        	// On result
        	new Action1<List<ReceiptPrinter>>() {

				@Override
				public void call(List<ReceiptPrinter> printers) {
					availablePrinters.addAll(printers);
					
					starSearchReady = true;
					starError = false;					
					if (seikoSearchReady) {
						onSearchPrintersComplete();
					}
				}
			},
			        		
			// On Error									
			new Action1<Throwable>() {

				@Override
				public void call(Throwable e) {
					starSearchReady = true;
					starError = true;
					if (seikoSearchReady) {
						onSearchPrintersComplete();
					}
				}				
			});
	}
	
	/**
	 * Shows at most one alert, and the combined message takes precedence over the single-brand
	 * ones.
	 */
	private void searchPrintersError(boolean onSeikoError, boolean onStarError) {
		if (onSeikoError && onStarError) {
			DialogHelper.showOKAlert(this, R.string.dialog_search_printers_message_error, 
					R.string.dialog_search_printers_title);

		} else if (onSeikoError) {
			DialogHelper.showOKAlert(this, R.string.dialog_search_seiko_message_error, 
					R.string.dialog_search_printers_title);
			
		} else if (onStarError) {
			DialogHelper.showOKAlert(this, R.string.dialog_search_star_message_error, 
					R.string.dialog_search_printers_title);			
		}
	}
	
	private void removeSetupPrinter(int position) {
		// position indexes setupPrinters in the order the adapter shows it.
		Printer printer = setupPrinters.get(position);
		
		// Each branch removes that type's saved model key and its stored details.
		if (printer.getType() == PrinterType.RECEIPT_LOCAL_SETUP) {
			SharedPreferences preferences = 
					getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
			preferences.edit()
				.remove("com.garbevia.bestring.pref.PRINTER_MODEL")
				.remove("com.garbevia.bestring.pref.PRINTER_PORT_MODEL")
				.remove("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS")
				.remove("com.garbevia.bestring.pref.PRINTER_MODEL_NAME")
				.apply();
			
		} else if (printer.getType() == PrinterType.KITCHEN) {
			SharedPreferences preferences = 
					getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
			preferences.edit()
				.remove("com.garbevia.bestring.pref.KITCHEN_PRINTER_IP_ADDRESS")
				.remove("com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME")
				.remove("com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL")
				.apply();
			
		} else if (printer.getType() == PrinterType.BAR) {
			SharedPreferences preferences = 
					getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
			preferences.edit()
				.remove("com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS")
				.remove("com.garbevia.bestring.pref.BAR_PRINTER_NAME")
				.remove("com.garbevia.bestring.pref.BAR_PRINTER_MODEL")
				.apply();
			
		}
		
		// Removal is by object rather than by index, so the first entry equal to this printer is
		// taken out.
		setupPrinters.remove(printer);
		adapter.notifyDataSetChanged();
	}
}
