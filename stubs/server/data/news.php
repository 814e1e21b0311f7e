[
 {
  "news_id": "3",
  "title": "Summer festival line-up",
  "news_summary": "Five stages and forty bands.",
  "news_date_time": "{DATE} 09:30:00",
  "news_thumb": "http://www.castdeck.example/images/news3-thumb.jpg",
  "news_image": "http://www.castdeck.example/images/news3.jpg",
  "news_body": "<p>The summer festival is back with five stages.</p>",
  "news_url": "http://www.appmaker.example/news/3",
  "author": "Ana Lopez",
  "youtube_url": "M7lc1UVf-VE",
  "youtube_start_time": "10"
 },
 {
  "news_id": "2",
  "title": "New evening show",
  "news_summary": "Night Ferry starts on Monday.",
  "news_date_time": "{YEAR}-01-20 18:00:00",
  "news_thumb": "http://www.castdeck.example/images/news2-thumb.jpg",
  "news_image": "http://www.castdeck.example/images/news2.jpg",
  "news_body": "<p>Night Ferry brings calm music after dark.</p>",
  "news_url": "http://www.appmaker.example/news/2",
  "author": ""
 },
 {
  "news_id": "1",
  "title": "Unicorn Radio app launched",
  "news_summary": "Listen anywhere.",
  "news_date_time": "{YEAR}-01-02 08:00:00",
  "news_thumb": "http://www.castdeck.example/images/news1-thumb.jpg",
  "news_image": "http://www.castdeck.example/images/news1.jpg",
  "news_body": "<p>Our new app is here.</p>",
  "news_url": "http://www.appmaker.example/news/1",
  "author": "Tom Reed"
 }
]
