/*
 * Converts temperatures among Celsius, Fahrenheit and Kelvin. Kelvin is Celsius plus 273.15, and
 * conversions between Fahrenheit and Kelvin pass through Celsius, so 0 degrees Celsius gives 32
 * Fahrenheit and 273.15 Kelvin.
 */
package com.miviza.wounddesk.android.converters;

public class TemperatureConverter {

	public static double celciusToFahrenheit(final double celcius) {
		return (celcius * 9.0)/5 + 32.0;
	}

	public static double celciusToKelvin(final double celcius) {
		return celcius + 273.15;
	}

	public static double fahrenheitToCelcius(final double fahrenheit) {
		return (fahrenheit - 32.0) * 5.0/9.0;
	}

	public static double fahrenheitToKelvin(final double fahrenheit) {
		return fahrenheitToCelcius(fahrenheit) + 273.15;
	}

	public static double kelvinToFahrenheit(final double kelvin) {
		return celciusToFahrenheit(kelvinToCelcius(kelvin));
	}

	public static double kelvinToCelcius(final double kelvin) {
		return kelvin - 273.15;
	}
}
